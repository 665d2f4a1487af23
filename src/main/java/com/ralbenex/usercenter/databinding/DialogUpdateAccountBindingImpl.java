/*
 * Connects the dialog_update_account views to the abstract binding. mapBindings walks the root
 * view and fills a four-slot array, and the private constructor casts slots 1 to 3 into the fields
 * before marking everything dirty. The layout has no variables or observed fields, so setVariable
 * returns true for any id, onFieldChange ignores every change, and executeBindings only clears the
 * flags. mDirtyFlags is read and written under the instance lock.
 */
package com.ralbenex.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

/**
 * Binding of dialog_update_account: no variables; slot 0 is the root, the views with ids follow.
 */
public class DialogUpdateAccountBindingImpl extends DialogUpdateAccountBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These slot numbers must match the casts in the private constructor: backstage_down goes
        // to 1, hint to 2 and progress_bar to 3.
        sViewsWithIds.put(R.id.backstage_down, 1);
        sViewsWithIds.put(R.id.hint, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
    }

    /**
     * Starts at -1, so hasPendingBindings reports true even before invalidateAll runs.
     */
    public long mDirtyFlags = -1L;

    public DialogUpdateAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private DialogUpdateAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (android.widget.ProgressBar) bindings[3]
        );
        ((View) bindings[0]).setTag(null);
        // Stores this binding on the root view, so a later bind on the same view finds it instead
        // of mapping again.
        setRootTag(root);
        // Sets flag 0x1 and requests a rebind, so the first scheduled pass runs executeBindings
        // once and clears the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
