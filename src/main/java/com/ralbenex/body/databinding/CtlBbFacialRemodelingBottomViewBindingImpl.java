/*
 * Binds ctl_bb_facial_remodeling_bottom_view. The static id table tells mapBindings which array
 * slot each view goes into, and the constructor casts those slots into the parent's fields. One
 * dirty flag records whether a rebind is pending. No variable or observed field drives any view,
 * so executeBindings only clears that flag.
 */
package com.ralbenex.body.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.body.R;

public class CtlBbFacialRemodelingBottomViewBindingImpl extends CtlBbFacialRemodelingBottomViewBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    // view ids mapped to their index in the bindings array
    static {
        sIncludes = null;
        // Slot 0 is kept for the tagged root, so ids start at 1; the array size of 6 used below is
        // the five entries plus that slot.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.skin, 1);
        sViewsWithIds.put(R.id.face, 2);
        sViewsWithIds.put(R.id.eye, 3);
        sViewsWithIds.put(R.id.nose, 4);
        sViewsWithIds.put(R.id.mouth, 5);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootView;

    public CtlBbFacialRemodelingBottomViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public CtlBbFacialRemodelingBottomViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the parent's alphabetical parameters, not the slot numbers. eye
        // comes from slot 3 because R.id.eye was put at 3; likewise face comes from 2, mouth from
        // 5, nose from 4 and skin from 1. Changing the table means changing these indexes as well.
        super(bindingComponent, root, 0
            , (com.ralbenex.commont.widget.SuperTextView) bindings[3]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[2]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[5]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[4]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[1]
            );
        this.rootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the binding tag on the root, then setRootTag stores this binding on the root view
        // so the view can be mapped back to it.
        this.rootView.setTag(null);
        setRootTag(root);
        // Sets bit 0 and schedules a rebind. This replaces the all-ones value the field
        // initializer wrote before this constructor body ran.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // mDirtyFlags is written and read only while holding this object's lock, so this write and
        // the reset in executeBindings never interleave.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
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
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
