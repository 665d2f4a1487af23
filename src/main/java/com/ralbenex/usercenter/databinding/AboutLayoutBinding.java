/*
 * Gives typed factories that inflate about_layout or bind an existing view of it, returning this
 * binding type; it declares no view fields. Each path ends in a ViewDataBinding helper,
 * inflateInternal or the three-argument bind, with the layout id and a component. The component
 * defaults to DataBindingUtil's default component.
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
 * Views of about_layout, the about page (app name, version, copyright); no page reads a view of it by name.
 */
public abstract class AboutLayoutBinding extends ViewDataBinding {
    public AboutLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static AboutLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Resolves to the deprecated two-argument overload below, so the layout is inflated with
        // no parent and is not attached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AboutLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return (AboutLayoutBinding) inflateInternal(inflater, R.layout.about_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static AboutLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (AboutLayoutBinding) inflateInternal(inflater, R.layout.about_layout, null, false, component);
    }

    public static AboutLayoutBinding bind(@NonNull View view) {
        // Calls the inherited three-argument bind, not itself, because the parameter lists differ.
        return (AboutLayoutBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.about_layout);
    }
}
