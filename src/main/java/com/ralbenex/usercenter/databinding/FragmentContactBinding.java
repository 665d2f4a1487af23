/*
 * Typed access to the contact page's views, plus the ways to get it: the inflate overloads inflate
 * R.layout.fragment_contact through the library's inflateInternal, and bind wraps a view already
 * inflated from that layout. The constructor only stores the three views the subclass finds in the
 * view tree, so this class never looks views up itself. Every factory except the deprecated
 * overload uses DataBindingUtil's default component.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.allen.library.SuperTextView;
import com.ralbenex.usercenter.R;

/**
 * Views of fragment_contact, the contact page: the included toolbar, the user id row and the e-mail row.
 */
public abstract class FragmentContactBinding extends ViewDataBinding {
    @NonNull
    public final SuperTextView emailView;

    @NonNull
    public final ToolbarLayoutBinding toolbarLayout;

    @NonNull
    public final SuperTextView userIdView;

    public FragmentContactBinding(Object _bindingComponent, View _root, int _localFieldCount, SuperTextView emailView, ToolbarLayoutBinding toolbarLayout, SuperTextView userIdView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emailView = emailView;
        this.toolbarLayout = toolbarLayout;
        this.userIdView = userIdView;
    }

    @NonNull
    public static FragmentContactBinding inflate(@NonNull LayoutInflater inflater) {
        // Goes through the deprecated overload, so the view is inflated with no parent and is not
        // attached to one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return (FragmentContactBinding) inflateInternal(inflater, R.layout.fragment_contact, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (FragmentContactBinding) inflateInternal(inflater, R.layout.fragment_contact, null, false, component);
    }

    public static FragmentContactBinding bind(@NonNull View view) {
        return (FragmentContactBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_contact);
    }
}
