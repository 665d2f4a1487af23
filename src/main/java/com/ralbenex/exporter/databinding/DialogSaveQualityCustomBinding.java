/*
 * Gives typed access to the dialog_save_quality_custom layout: a title, a SaveProgressBar, cancel
 * and confirm buttons, and two dividers. Each bind and inflate overload reaches
 * ViewDataBinding.bind or inflateInternal with that layout id and casts the result to this type.
 * It falls back to the default binding component when none is given. A concrete subclass locates
 * the views and passes them to the constructor, which keeps them in final non-null fields.
 */
package com.ralbenex.exporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.ralbenex.exporter.R;
import com.ralbenex.exporter.widget.SaveProgressBar;

public abstract class DialogSaveQualityCustomBinding extends ViewDataBinding {
    @NonNull
    public final AutoFitTextView cancelButton;

    @NonNull
    public final AutoFitTextView confirmButton;

    @NonNull
    public final View horizontalDividing;

    @NonNull
    public final SaveProgressBar saveProgressBar;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View verticalDividing;

    /**
     * The two button parameters share a type, as do the two dividers, so swapped arguments would
     * compile but bind cancel to confirm or one divider to the other.
     */
    public DialogSaveQualityCustomBinding(Object _bindingComponent, View _root,
            int _localFieldCount, AutoFitTextView cancelButton, AutoFitTextView confirmButton,
            View horizontalDividing, SaveProgressBar saveProgressBar, TextView titleText,
            View verticalDividing) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.horizontalDividing = horizontalDividing;
        this.saveProgressBar = saveProgressBar;
        this.titleText = titleText;
        this.verticalDividing = verticalDividing;
    }

    public static DialogSaveQualityCustomBinding bind(@NonNull View view) {
        // Wraps an already inflated view, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogSaveQualityCustomBinding bind(@NonNull View view, @Nullable Object component) {
        return (DialogSaveQualityCustomBinding)ViewDataBinding.bind(component, view, R.layout.dialog_save_quality_custom);
    }

    @NonNull
    public static DialogSaveQualityCustomBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogSaveQualityCustomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root gives only layout parameters; with true, the view is added
        // to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogSaveQualityCustomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DialogSaveQualityCustomBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_save_quality_custom, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static DialogSaveQualityCustomBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // No parent and no attachment, so the caller must add the returned root itself.
        return (DialogSaveQualityCustomBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_save_quality_custom, null, false, component);
    }
}
