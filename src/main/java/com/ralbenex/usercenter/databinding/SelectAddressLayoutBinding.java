/*
 * Declares the binding for the address selection layout. It holds a CharIndexView, a RecyclerView
 * and a TextView, and the bind and inflate factories for R.layout.select_address_layout, all built
 * on ViewDataBinding.bind and inflateInternal. The overloads without a component fill in the
 * default component, and the deprecated overloads with a component do the work.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.account.activity.adressview.search.CharIndexView;
import com.ralbenex.usercenter.R;

public abstract class SelectAddressLayoutBinding extends ViewDataBinding {

    @NonNull
    public final CharIndexView charIndexView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView indexText;

    /**
     * The parameter names differ from the fields: ivMain is stored as charIndexView, rvMain as
     * recyclerView and tvIndex as indexText. The subclass passes the views positionally in this
     * order.
     */
    public SelectAddressLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , CharIndexView ivMain
            , RecyclerView rvMain
            , TextView tvIndex
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.charIndexView = ivMain;
        this.recyclerView = rvMain;
        this.indexText = tvIndex;
    }

    /**
     * Returns a binding for an existing view that must be the root of select_address_layout.
     */
    public static SelectAddressLayoutBinding bind(@NonNull View view) {
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SelectAddressLayoutBinding bindWithComponent(@NonNull View view, @Nullable Object component) {
        return (SelectAddressLayoutBinding) ViewDataBinding.bind(component, view, R.layout.select_address_layout);
    }

    @NonNull
    public static SelectAddressLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Keeps the caller's parent and attach choice and adds only the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SelectAddressLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // The result has no parent; attaching it is left to the caller.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static SelectAddressLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (SelectAddressLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.select_address_layout, null, false, component);
    }

    @Deprecated
    @NonNull
    public static SelectAddressLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // If a parent is given but attachToRoot is false, the parent is used only to inflate the
        // layout and the view is not added to it.
        return (SelectAddressLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.select_address_layout, root, attachToRoot, component);
    }
}
