/*
 * Gives typed access to the activity_save layout, whose only exposed view is the FrameLayout
 * container. Every static bind and inflate overload ends in ViewDataBinding.bind or
 * inflateInternal with that layout id and casts the result to this type. Where the caller gives no
 * component, they use the app's default binding component. A concrete subclass finds the views and
 * supplies the binding logic.
 */
package com.ralbenex.exporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.exporter.R;

public abstract class ActivitySaveBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout container;

    /**
     * Called by the subclass with the views it has already found; the container reference stays
     * fixed for the binding's life.
     */
    public ActivitySaveBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout container) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
    }

    public static ActivitySaveBinding bind(@NonNull View view) {
        // Wraps a view that is already inflated, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivitySaveBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivitySaveBinding)ViewDataBinding.bind(component, view, R.layout.activity_save);
    }

    @NonNull
    public static ActivitySaveBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySaveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the caller adds the
        // view; with true, the view is added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivitySaveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivitySaveBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_save, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static ActivitySaveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and no attachment, so the returned root is detached.
        return (ActivitySaveBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_save, null, false, component);
    }
}
