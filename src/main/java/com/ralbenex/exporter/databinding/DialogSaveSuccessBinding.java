/*
 * Holds final, typed references to five views of the dialog_save_success layout, plus static
 * factories that either inflate that layout or bind a view that is already inflated. Every factory
 * ends in the ViewDataBinding runtime. The runtime builds the concrete subclass, which passes the
 * views into the constructor here. The shorter overloads only add DataBindingUtil's default
 * component and fixed parent or attach arguments before delegating.
 */
package com.ralbenex.exporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.ShapeView;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.ralbenex.exporter.R;

public abstract class DialogSaveSuccessBinding extends ViewDataBinding {

    @NonNull
    public final ImageView adView;

    @NonNull
    public final AutoFitTextView cancelText;

    @NonNull
    public final ShapeView lineView;

    @NonNull
    public final AutoFitTextView submitText;

    @NonNull
    public final SuperTextView titleText;

    /**
     * The views arrive as positional arguments, so a subclass must pass them in exactly this
     * order. _localFieldCount is the number of observable fields that subclass tracks.
     */
    public DialogSaveSuccessBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView adView, AutoFitTextView cancelText, ShapeView lineView, AutoFitTextView submitText,
            SuperTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adView = adView;
        this.cancelText = cancelText;
        this.lineView = lineView;
        this.submitText = submitText;
        this.titleText = titleText;
    }

    @NonNull
    @Deprecated
    public static DialogSaveSuccessBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.dialog_save_success. When attachToRoot is false, root only supplies
        // layout parameters, and the caller must add the returned root view to a parent itself.
        return ViewDataBinding.<DialogSaveSuccessBinding>inflateInternal(inflater, R.layout.dialog_save_success, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static DialogSaveSuccessBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Passes a null parent and false, so the inflated root has no parent layout params and is
        // not attached to any view group.
        return ViewDataBinding.<DialogSaveSuccessBinding>inflateInternal(inflater, R.layout.dialog_save_success, null, false, component);
    }

    public static DialogSaveSuccessBinding bind(@NonNull View view) {
        // Delegates using DataBindingUtil's default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogSaveSuccessBinding bind(@NonNull View view, @Nullable Object component) {
        // Resolves the binding against dialog_save_success, so the view is expected to be the root
        // of that layout. The result is cast to this type.
        return (DialogSaveSuccessBinding)bind(component, view, R.layout.dialog_save_success);
    }

  @NonNull
  public static DialogSaveSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortest path: default component, no parent, not attached, ending in the two-argument
    // overload above.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogSaveSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument overload, keeping the caller's parent and attach choice.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
