/*
 * Gives typed access to the register_fra tree: a CheckBox, three EditTexts and four TextViews,
 * each a final field set once by the constructor. The static inflate overloads without a component
 * use DataBindingUtil's default component and pass R.layout.register_fra to
 * ViewDataBinding.inflateInternal. bind resolves the binding for a view already inflated from that
 * layout. Nothing is observed, and no included layout is present.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

/**
 * Adding a view to register_fra needs a field here, a constructor parameter, and a slot and cast
 * in RegisterFraBindingImpl.
 */
public abstract class RegisterFraBinding extends ViewDataBinding {
    @NonNull
    public final CheckBox cbLoginInfo;
    @NonNull
    public final EditText etCode;
    @NonNull
    public final EditText etName;
    @NonNull
    public final EditText etPsd;
    @NonNull
    public final TextView privacyPolicy;
    @NonNull
    public final TextView tvCode;
    @NonNull
    public final TextView tvLogin;
    @NonNull
    public final TextView userAgreement;
    /**
     * Parameters run in name order, not layout order: RegisterFraBindingImpl fills them from slots
     * 6, 2, 1, 4, 8, 3, 5 and 7.
     */
    public RegisterFraBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CheckBox cbLoginInfo, EditText etCode, EditText etName, EditText etPsd,
        TextView privacyPolicy, TextView tvCode, TextView tvLogin, TextView userAgreement) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cbLoginInfo = cbLoginInfo;
        this.etCode = etCode;
        this.etName = etName;
        this.etPsd = etPsd;
        this.privacyPolicy = privacyPolicy;
        this.tvCode = tvCode;
        this.tvLogin = tvLogin;
        this.userAgreement = userAgreement;
    }

    @NonNull
    public static RegisterFraBinding inflate(@NonNull LayoutInflater inflater) {
        // The default component is null unless one was set through DataBindingUtil.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RegisterFraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RegisterFraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root only supplies layout params for the inflated tree's top
        // view.
        return ViewDataBinding.<RegisterFraBinding>inflateInternal(inflater, R.layout.register_fra, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static RegisterFraBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With no parent, layout params from the XML root are not resolved against a container.
        return ViewDataBinding.<RegisterFraBinding>inflateInternal(inflater, R.layout.register_fra, null, false, component);
    }

    public static RegisterFraBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RegisterFraBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view was inflated from register_fra.
        return (RegisterFraBinding)bind(component, view, R.layout.register_fra);
    }
}
