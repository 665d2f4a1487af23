package com.ralbenex.usercenter.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of forget_psd_layout that the forgot-password page uses: the toolbar, the account
 * field and the confirm button.
 */
public abstract class ForgetPsdLayoutBinding extends ViewDataBinding {

    @NonNull
    public final EditText etName;

    @NonNull
    public final ToolbarLayoutBinding toolbar;

    @NonNull
    public final TextView tvConfirm;

    public ForgetPsdLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  EditText etName, ToolbarLayoutBinding toolbar, TextView tvConfirm) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etName = etName;
        this.toolbar = toolbar;
        this.tvConfirm = tvConfirm;
    }
}
