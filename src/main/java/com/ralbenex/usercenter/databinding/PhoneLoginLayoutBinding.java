/*
 * Gives typed access to the phone_login_layout tree: two EditTexts, three TextViews, and the
 * included toolbar, which arrives as its own ToolbarLayoutBinding. Static inflate and bind
 * factories use DataBindingUtil's default component when the caller gives none and hand
 * R.layout.phone_login_layout to ViewDataBinding. The fields are final and assigned once in the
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

public abstract class PhoneLoginLayoutBinding extends ViewDataBinding {
    @NonNull
    public final EditText etCode;
    @NonNull
    public final EditText etName;
    @NonNull
    public final ToolbarLayoutBinding toolbar;
    @NonNull
    public final TextView tvCode;
    @NonNull
    public final TextView tvLogin;
    @NonNull
    public final TextView tvNameLogin;
    /**
     * Parameter order is not slot order: PhoneLoginLayoutBindingImpl passes etCode from slot 3 and
     * etName from slot 2, so reordering parameters means reordering those casts too.
     */
    public PhoneLoginLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
        EditText etCode, EditText etName, ToolbarLayoutBinding toolbar, TextView tvCode,
        TextView tvLogin, TextView tvNameLogin) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etCode = etCode;
        this.etName = etName;
        this.toolbar = toolbar;
        this.tvCode = tvCode;
        this.tvLogin = tvLogin;
        this.tvNameLogin = tvNameLogin;
    }

    @NonNull
    public static PhoneLoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static PhoneLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component is null unless one was set through
        // DataBindingUtil.setDefaultComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PhoneLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is false, root only supplies layout params, and the returned tree is
        // not added to root.
        return ViewDataBinding.<PhoneLoginLayoutBinding>inflateInternal(inflater, R.layout.phone_login_layout, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static PhoneLoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // No parent is given, so layout params from the XML root are not resolved against a
        // container.
        return ViewDataBinding.<PhoneLoginLayoutBinding>inflateInternal(inflater, R.layout.phone_login_layout, null, false, component);
    }

    public static PhoneLoginLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PhoneLoginLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view was inflated from phone_login_layout.
        return (PhoneLoginLayoutBinding)bind(component, view, R.layout.phone_login_layout);
    }
}
