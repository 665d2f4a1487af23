/*
 * Gives typed access to the pay_log_list_layout tree: an EasyRecyclerView, and the included
 * toolbar layout, which arrives as its own ToolbarLayoutBinding rather than as a view. The inflate
 * and bind factories use DataBindingUtil's default component when the caller gives none and pass
 * R.layout.pay_log_list_layout to ViewDataBinding. The fields are final and set once by the
 * constructor.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

public abstract class PayLogListLayoutBinding extends ViewDataBinding {
    @NonNull
    public final ToolbarLayoutBinding toolbar;
    @NonNull
    public final EasyRecyclerView rvMain;
    /**
     * PayLogListLayoutBindingImpl passes 1 as _localFieldCount, one slot for the toolbar binding.
     */
    public PayLogListLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ToolbarLayoutBinding toolbar, EasyRecyclerView rvMain) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        this.rvMain = rvMain;
    }

    @NonNull
    public static PayLogListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PayLogListLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component may be null if none was set through DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PayLogListLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<PayLogListLayoutBinding>inflateInternal(inflater, R.layout.pay_log_list_layout, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static PayLogListLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With a null root and no attaching, the returned tree has no parent, so its top view gets
        // no container layout params until it is added somewhere.
        return ViewDataBinding.<PayLogListLayoutBinding>inflateInternal(inflater, R.layout.pay_log_list_layout, null, false, component);
    }

    public static PayLogListLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PayLogListLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only for a view inflated from pay_log_list_layout.
        return (PayLogListLayoutBinding)bind(component, view, R.layout.pay_log_list_layout);
    }
}
