/*
 * Entry points for the customer-service page's binding, which exposes no views. The inflate
 * overloads inflate R.layout.fragment_customer_service and cast the result, and bind wraps a view
 * already inflated from that layout. The constructor only forwards to ViewDataBinding, and the
 * subclass supplies the count of observed fields.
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

/**
 * Views of fragment_customer_service, the customer-service page; no page reads a view of it by name.
 */
public abstract class FragmentCustomerServiceBinding extends ViewDataBinding {
    public FragmentCustomerServiceBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static FragmentCustomerServiceBinding inflate(@NonNull LayoutInflater inflater) {
        // Goes through the deprecated overload, which gives a view with no parent that is not
        // attached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentCustomerServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return (FragmentCustomerServiceBinding) inflateInternal(inflater, R.layout.fragment_customer_service, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentCustomerServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (FragmentCustomerServiceBinding) inflateInternal(inflater, R.layout.fragment_customer_service, null, false, component);
    }

    /**
     * The cast assumes the view was inflated from fragment_customer_service.
     */
    public static FragmentCustomerServiceBinding bind(@NonNull View view) {
        return (FragmentCustomerServiceBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_customer_service);
    }
}
