/*
 * Exposes the change-password page's confirm button, three password inputs and the included
 * toolbar as final fields. The toolbar is a nested ToolbarLayoutBinding, not a plain view. The
 * one-argument inflate forwards to the deprecated component overload, which inflates
 * R.layout.edit_psd_layout without a parent. The three-argument overload lets the caller pick the
 * parent and whether to attach. bind wraps a tree that is already inflated. All routes except the
 * deprecated one use DataBindingUtil's default component.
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
 * Views of edit_psd_layout, the change-password page: the included toolbar, the old, new and confirm password inputs and the confirm button.
 */
public abstract class EditPsdLayoutBinding extends ViewDataBinding {
    @NonNull
    public final TextView confirmButton;

    @NonNull
    public final EditText confirmPsdInput;

    @NonNull
    public final EditText newPsdInput;

    @NonNull
    public final EditText oldPsdInput;

    @NonNull
    public final ToolbarLayoutBinding toolbar;

    /**
     * Parameters arrive in the order confirmButton, confirmPsdInput, newPsdInput, oldPsdInput,
     * toolbar. EditPsdLayoutBindingImpl passes 1 as _localFieldCount so that the toolbar can be
     * observed.
     */
    public EditPsdLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView confirmButton, EditText confirmPsdInput, EditText newPsdInput, EditText oldPsdInput, ToolbarLayoutBinding toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.confirmButton = confirmButton;
        this.confirmPsdInput = confirmPsdInput;
        this.newPsdInput = newPsdInput;
        this.oldPsdInput = oldPsdInput;
        this.toolbar = toolbar;
    }

    @NonNull
    public static EditPsdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static EditPsdLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return (EditPsdLayoutBinding) inflateInternal(inflater, R.layout.edit_psd_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static EditPsdLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (EditPsdLayoutBinding) inflateInternal(inflater, R.layout.edit_psd_layout, null, false, component);
    }

    /**
     * Wraps an existing edit_psd_layout root rather than inflating one; the result is cast to this
     * type.
     */
    public static EditPsdLayoutBinding bind(@NonNull View view) {
        return (EditPsdLayoutBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.edit_psd_layout);
    }
}
