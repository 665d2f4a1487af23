/*
 * Concrete binding for login_fra. Its constructor resolves fourteen views plus the root through
 * one mapBindings pass. It then hands them to the parent constructor in that constructor's
 * parameter order, not in slot order. No values are bound into the views. The dirty bit is set by
 * invalidateAll, read by hasPendingBindings and cleared by executeBindings, always under the
 * object's lock.
 */
package com.ralbenex.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

public class LoginFraBindingImpl extends LoginFraBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The ids take slots 1 to 14 in the order they are listed here, and slot 0 stays for the
        // root LinearLayout.
        sViewsWithIds.put(R.id.et_name, 1);
        sViewsWithIds.put(R.id.et_psd, 2);
        sViewsWithIds.put(R.id.iv_show, 3);
        sViewsWithIds.put(R.id.tv_sms, 4);
        sViewsWithIds.put(R.id.tv_forgot, 5);
        sViewsWithIds.put(R.id.tv_login, 6);
        sViewsWithIds.put(R.id.cb_login_info, 7);
        sViewsWithIds.put(R.id.user_agreement, 8);
        sViewsWithIds.put(R.id.privacy_policy, 9);
        sViewsWithIds.put(R.id.ll_other_login, 10);
        sViewsWithIds.put(R.id.ll_hw, 11);
        sViewsWithIds.put(R.id.ll_xm, 12);
        sViewsWithIds.put(R.id.ll_wx, 13);
        sViewsWithIds.put(R.id.ll_qq, 14);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout rootLayout;

    public LoginFraBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the array size: fourteen id slots plus the root slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    public LoginFraBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast picks the slot for that parameter. For example, etName is the second argument
        // and reads bindings[1], and llHw is the fifth and reads bindings[11]. A wrong index would
        // cast the wrong view or throw ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[7]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared so setRootTag can store this binding on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value with the single bit 0x1L and queues one rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 exists; it stays set until executeBindings runs.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending for any nonzero value, including the initial all-ones value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ignores the id and value and reports success for every id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so a change never asks for a rebind.
        return false;
    }


    @Override
    public void executeBindings() {
        synchronized(this) {
            // Resetting to 0 is the whole pass, since nothing is written into the views here.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
