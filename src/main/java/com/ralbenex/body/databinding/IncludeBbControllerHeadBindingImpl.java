/*
 * Resolves the six icon views of the controller head layout into the fields of its parent class
 * and keeps a dirty flag, but binds no data. invalidateAll sets the single flag and requests a
 * rebind. executeBindings only clears the flag, and hasPendingBindings reports whether it is set.
 * There are no variables or observed fields, so setVariable and onFieldChange change nothing.
 */
package com.ralbenex.body.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class IncludeBbControllerHeadBindingImpl extends IncludeBbControllerHeadBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so every view other than the root is found by id.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The numbers are indices into the bindings array. The constructor reads slot 1 for
        // cancel, 2 for undo, 3 for redo, 4 for question mark, 5 for compared and 6 for submit.
        sViewsWithIds.put(com.ralbenex.body.R.id.iv_cancel, 1);
        sViewsWithIds.put(com.ralbenex.body.R.id.iv_ctl_undo, 2);
        sViewsWithIds.put(com.ralbenex.body.R.id.iv_ctl_redo, 3);
        sViewsWithIds.put(com.ralbenex.body.R.id.iv_question_mark, 4);
        sViewsWithIds.put(com.ralbenex.body.R.id.iv_ctl_compared, 5);
        sViewsWithIds.put(com.ralbenex.body.R.id.iv_submit, 6);
    }
    // views
    @NonNull
    public final com.ralbenex.commont.adapter.ScaffoldStatusLayout mboundView0;

    public IncludeBbControllerHeadBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has seven slots: the root in slot 0 plus the six ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public IncludeBbControllerHeadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Uses zero local fields, because nothing here is observed.
        super(bindingComponent, root, 0
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[1]
            , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[5]
            , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[3]
            , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[2]
            , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[4]
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[6]
            );
        // Takes the root from slot 0 and clears the tag that was used to map it.
        this.mboundView0 = (com.ralbenex.commont.adapter.ScaffoldStatusLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules a pass, and that pass only clears the flag.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for every id without storing anything.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Reports no change for every field, since none is tracked.
        return false;
    }

    @Override
    public void executeBindings() {
        // With nothing to bind, a pass only resets the flag so that hasPendingBindings turns
        // false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
