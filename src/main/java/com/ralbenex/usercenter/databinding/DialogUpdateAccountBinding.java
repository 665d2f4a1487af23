/*
 * Exposes the three views of the update progress dialog as final fields and gives static entry
 * points that build or attach a binding for R.layout.dialog_update_account. The one-argument
 * inflate forwards to the deprecated component overload, which inflates with no parent and no
 * attaching. The three-argument overload lets the caller choose the parent and whether to attach.
 * bind wraps a view tree that already exists instead of inflating one. Only the deprecated
 * overload takes a component from the caller; the other routes pass DataBindingUtil's default.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

/**
 * Views of dialog_update_account, the download progress dialog of the in-app update: the progress bar, the hint line and the button that sends the download to the background (or installs it).
 */
public abstract class DialogUpdateAccountBinding extends ViewDataBinding {
    @NonNull
    public final TextView backstageDown;

    @NonNull
    public final TextView hint;

    @NonNull
    public final ProgressBar progressBar;

    /**
     * Only stores the views the subclass hands over; _localFieldCount tells the base class how
     * many observable local fields to track.
     */
    public DialogUpdateAccountBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView backstageDown, TextView hint, ProgressBar progressBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backstageDown = backstageDown;
        this.hint = hint;
        this.progressBar = progressBar;
    }

    @NonNull
    public static DialogUpdateAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogUpdateAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return (DialogUpdateAccountBinding) inflateInternal(inflater, R.layout.dialog_update_account, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogUpdateAccountBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (DialogUpdateAccountBinding) inflateInternal(inflater, R.layout.dialog_update_account, null, false, component);
    }

    /**
     * Nothing is inflated here: the view is expected to be the root of a dialog_update_account
     * tree, and the result is cast to this type.
     */
    public static DialogUpdateAccountBinding bind(@NonNull View view) {
        return (DialogUpdateAccountBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_update_account);
    }
}
