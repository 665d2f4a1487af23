/*
 * Gives typed access to the dialog_save_custom layout: width and height inputs with two labels, a
 * title, cancel and confirm buttons, and two divider views. The bind and inflate overloads all
 * reach ViewDataBinding.bind or inflateInternal with that layout id and cast the result to this
 * type. They supply the default binding component when none is passed. The concrete subclass finds
 * the views and passes them to the constructor, which stores each in a final field.
 */
package com.ralbenex.exporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.ralbenex.exporter.R;

public abstract class DialogSaveCustomBinding extends ViewDataBinding {
    @NonNull
    public final AutoFitTextView cancelButton;

    @NonNull
    public final AutoFitTextView confirmButton;

    /**
     * The height input is declared before edSaveWidth, so constructor arguments put height ahead
     * of width.
     */
    @NonNull
    public final EditText edSaveHeight;

    @NonNull
    public final EditText edSaveWidth;

    @NonNull
    public final View horizontalDividing;

    @NonNull
    public final TextView textView12;

    @NonNull
    public final TextView textView13;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View verticalDividing;

    /**
     * Arguments must arrive in this exact order; the two EditTexts and three TextViews share
     * types, so a wrong order compiles yet swaps the width and height fields or the labels.
     */
    public DialogSaveCustomBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AutoFitTextView cancelButton, AutoFitTextView confirmButton, EditText edSaveHeight,
            EditText edSaveWidth, View horizontalDividing, TextView textView12, TextView textView13,
            TextView titleText, View verticalDividing) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.edSaveHeight = edSaveHeight;
        this.edSaveWidth = edSaveWidth;
        this.horizontalDividing = horizontalDividing;
        this.textView12 = textView12;
        this.textView13 = textView13;
        this.titleText = titleText;
        this.verticalDividing = verticalDividing;
    }

    public static DialogSaveCustomBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogSaveCustomBinding bind(@NonNull View view, @Nullable Object component) {
        // Casts the result of binding an existing view against dialog_save_custom.
        return (DialogSaveCustomBinding)ViewDataBinding.bind(component, view, R.layout.dialog_save_custom);
    }

    @NonNull
    public static DialogSaveCustomBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogSaveCustomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogSaveCustomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot decides whether the inflated view is added to root or only given root's
        // layout parameters.
        return (DialogSaveCustomBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_save_custom, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static DialogSaveCustomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Passes a null root and false, so the returned view has no parent.
        return (DialogSaveCustomBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_save_custom, null, false, component);
    }
}
