/*
 * Declares the reset-phone layout binding: the public final view references and the static
 * factories that create a binding for R.layout.reset_phone_layout. Each bind and inflate overload
 * without a component fills in DataBindingUtil.getDefaultComponent() and then delegates to a
 * deprecated overload that takes a component, which calls ViewDataBinding. The subclass decides
 * which mapped view reaches each constructor parameter.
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

public abstract class ResetPhoneLayoutBinding extends ViewDataBinding {

    @NonNull
    public final EditText etCode;

    @NonNull
    public final EditText etName;

    @NonNull
    public final ToolbarLayoutBinding toolbarBinding;

    @NonNull
    public final TextView tvCode;

    @NonNull
    public final TextView tvConfirm;

    @NonNull
    public final TextView tvStatus;

    /**
     * The parameter named root is the included toolbar's binding and is stored as toolbarBinding.
     * The other parameters map one to one onto fields with the same names, and they must arrive in
     * this order because the subclass passes them positionally.
     */
    public ResetPhoneLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , EditText etCode
            , EditText etName
            , ToolbarLayoutBinding root
            , TextView tvCode
            , TextView tvConfirm
            , TextView tvStatus
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etCode = etCode;
        this.etName = etName;
        this.toolbarBinding = root;
        this.tvCode = tvCode;
        this.tvConfirm = tvConfirm;
        this.tvStatus = tvStatus;
    }

    /**
     * The view must be the root of a reset_phone_layout hierarchy, because the lookup is keyed by
     * that layout id.
     */
    public static ResetPhoneLayoutBinding bind(@NonNull View view) {
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ResetPhoneLayoutBinding bindWithComponent(@NonNull View view, @Nullable Object component) {
        return (ResetPhoneLayoutBinding) ViewDataBinding.bind(component, view, R.layout.reset_phone_layout);
    }

    @NonNull
    public static ResetPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Fills in the default component and uses the four-argument inflate, so the parent and
        // attach choice pass through unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ResetPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ResetPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ResetPhoneLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.reset_phone_layout, null, false, component);
    }

    @Deprecated
    @NonNull
    public static ResetPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true the inflated hierarchy is added to root; a null root with true
        // has nothing to attach to.
        return (ResetPhoneLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.reset_phone_layout, root, attachToRoot, component);
    }
}
