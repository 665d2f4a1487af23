/*
 * Exposes the update-offer dialog's three text views as final fields and gives static ways to get
 * a binding for R.layout.dialog_update_tip. The one-argument inflate forwards to the deprecated
 * component overload, which inflates with no parent. The three-argument overload lets the caller
 * choose the parent and whether to attach. bind wraps a tree that is already inflated. Only the
 * deprecated overload takes a caller-chosen component; the others use DataBindingUtil's default.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

/**
 * Views of dialog_update_tip, the dialog that offers an app update: the change log, the cancel button and the update button.
 */
public abstract class DialogUpdateTipBinding extends ViewDataBinding {
    @NonNull
    public final TextView cancel;

    @NonNull
    public final TextView content;

    @NonNull
    public final TextView tvUpdate;

    /**
     * Only stores the views the subclass passes in, in the order cancel, content, tvUpdate;
     * _localFieldCount goes to the base class.
     */
    public DialogUpdateTipBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView cancel, TextView content, TextView tvUpdate) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancel = cancel;
        this.content = content;
        this.tvUpdate = tvUpdate;
    }

    @NonNull
    public static DialogUpdateTipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogUpdateTipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return (DialogUpdateTipBinding) inflateInternal(inflater, R.layout.dialog_update_tip, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogUpdateTipBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (DialogUpdateTipBinding) inflateInternal(inflater, R.layout.dialog_update_tip, null, false, component);
    }

    /**
     * Does not inflate anything; the view should be the root of a dialog_update_tip tree, and the
     * result is cast to this type.
     */
    public static DialogUpdateTipBinding bind(@NonNull View view) {
        return (DialogUpdateTipBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_update_tip);
    }
}
