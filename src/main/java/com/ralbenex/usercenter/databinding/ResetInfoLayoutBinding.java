/*
 * Gives typed access to the reset_info_layout tree: an EditText, a TextView and the included
 * toolbar, which arrives as its own ToolbarLayoutBinding. The inflate and bind factories use
 * DataBindingUtil's default component when the caller gives none and hand
 * R.layout.reset_info_layout to ViewDataBinding. The fields are final and assigned once in the
 * constructor.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

public abstract class ResetInfoLayoutBinding extends ViewDataBinding {
    @NonNull
    public final EditText editText;
    @NonNull
    public final ToolbarLayoutBinding toolbar;
    @NonNull
    public final TextView textView;
    /**
     * The EditText, the toolbar binding and the TextView are stored as given, and _localFieldCount
     * goes to ViewDataBinding unchanged.
     */
    public ResetInfoLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
        EditText editText, ToolbarLayoutBinding toolbar, TextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editText = editText;
        this.toolbar = toolbar;
        this.textView = textView;
    }

    @NonNull
    public static ResetInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // The default component is null unless one was set through
        // DataBindingUtil.setDefaultComponent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ResetInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ResetInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root only supplies layout params, and the inflated tree is
        // not added to it.
        return ViewDataBinding.<ResetInfoLayoutBinding>inflateInternal(inflater, R.layout.reset_info_layout, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static ResetInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With no parent, layout params from the XML root are not resolved against a container.
        return ViewDataBinding.<ResetInfoLayoutBinding>inflateInternal(inflater, R.layout.reset_info_layout, null, false, component);
    }

    public static ResetInfoLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ResetInfoLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view was inflated from reset_info_layout.
        return (ResetInfoLayoutBinding)bind(component, view, R.layout.reset_info_layout);
    }
}
