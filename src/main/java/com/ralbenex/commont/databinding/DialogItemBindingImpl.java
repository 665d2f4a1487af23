/*
 * Implements the dialog_item binding with a static id-to-slot table, and its constructors resolve
 * the three child views plus the root ConstraintLayout in one pass through mapBindings. The array
 * constructor passes slots 1 to 3 up to the parent, keeps slot 0 as the root, registers itself on
 * the root view and marks itself dirty. The layout declares no variables, so the dirty flag only
 * records whether executeBindings still has to run; running it clears the flag and changes no
 * view.
 */
package com.ralbenex.commont.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;

public class DialogItemBindingImpl extends DialogItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These slot numbers must match the bindings[] indexes in the array constructor:
        // split_line is 1, tv_item_text is 2 and tv_right is 3.
        sViewsWithIds.put(R.id.split_line, 1);
        sViewsWithIds.put(R.id.tv_item_text, 2);
        sViewsWithIds.put(R.id.tv_right, 3);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DialogItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 4 is the root at slot 0 plus the three mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public DialogItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means no observables are tracked, which is why onFieldChange returns
        // false.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[2]
            , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[3]
            );
        // The root is cast to ConstraintLayout, so the layout's top element must be one.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The instance initializer has already set every bit; this narrows the flag to 0x1
                // before requestRebind schedules the pending pass.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Synchronized so that a concurrent invalidateAll or executeBindings cannot be
            // observed halfway through.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clears the pending state; no expressions exist for the pass to apply.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
