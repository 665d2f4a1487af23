/*
 * Exposes the phone-based password reset page's inputs, buttons, info text and included toolbar
 * binding as final fields, and offers several ways to obtain a binding for
 * R.layout.forget_phone_layout. The non-deprecated entry points fill in DataBindingUtil's default
 * component and delegate to the deprecated overloads, which call ViewDataBinding.bind or
 * inflateInternal. bind wraps an existing tree; inflate creates one. The one-argument inflate ends
 * up with no parent and no attaching.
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

/**
 * Holds the views of forget_phone_layout. The concrete subclass supplies them from mapped slots.
 */
public abstract class ForgetPhoneLayoutBinding extends ViewDataBinding {

    @NonNull
    public final EditText etCode;

    @NonNull
    public final EditText etName;

    @NonNull
    public final EditText etPsd;

    @NonNull
    public final ToolbarLayoutBinding toolbar;

    @NonNull
    public final TextView tvCode;

    @NonNull
    public final TextView tvConfirm;

    @NonNull
    public final TextView tvInfo;

    /**
     * Parameters come in name order (etCode, etName, etPsd, toolbar, tvCode, tvConfirm, tvInfo),
     * not slot order, so the subclass must reorder its mapped slots to match.
     */
    public ForgetPhoneLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , EditText etCode
            , EditText etName
            , EditText etPsd
            , ToolbarLayoutBinding toolbar
            , TextView tvCode
            , TextView tvConfirm
            , TextView tvInfo
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etCode = etCode;
        this.etName = etName;
        this.etPsd = etPsd;
        this.toolbar = toolbar;
        this.tvCode = tvCode;
        this.tvConfirm = tvConfirm;
        this.tvInfo = tvInfo;
    }

    /**
     * Goes through bindWithComponent with the default component; the view should be a
     * forget_phone_layout root.
     */
    public static ForgetPhoneLayoutBinding bind(@NonNull View view) {
        return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ForgetPhoneLayoutBinding bindWithComponent(@NonNull View view, @Nullable Object component) {
        return (ForgetPhoneLayoutBinding) ViewDataBinding.bind(component, view, R.layout.forget_phone_layout);
    }

    @NonNull
    public static ForgetPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component to the four-argument overload, which keeps the caller's
        // parent and attach choice.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ForgetPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Reaches the deprecated component overload, which inflates with a null parent and
        // attachToRoot false.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ForgetPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ForgetPhoneLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.forget_phone_layout, null, false, component);
    }

    @Deprecated
    @NonNull
    public static ForgetPhoneLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ForgetPhoneLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.forget_phone_layout, root, attachToRoot, component);
    }
}
