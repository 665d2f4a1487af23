/*
 * Supplies typed factories for activity_user_center that either inflate the layout or bind an
 * already inflated view; it declares no view fields. Every factory passes
 * R.layout.activity_user_center to ViewDataBinding's inflateInternal or bind and casts the result.
 * When no component is passed, DataBindingUtil's default component is used.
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
 * Views of activity_user_center, the user-center activity frame; no page reads a view of it by name.
 */
public abstract class ActivityUserCenterBinding extends ViewDataBinding {
    public ActivityUserCenterBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater) {
        // Goes through the deprecated component overload, which inflates with no parent and
        // without attaching.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With a parent and attachToRoot false, the parent's layout params apply to the root, but
        // the root is not added to the parent.
        return (ActivityUserCenterBinding) inflateInternal(inflater, R.layout.activity_user_center, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivityUserCenterBinding) inflateInternal(inflater, R.layout.activity_user_center, null, false, component);
    }

    public static ActivityUserCenterBinding bind(@NonNull View view) {
        return (ActivityUserCenterBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_user_center);
    }
}
