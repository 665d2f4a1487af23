/*
 * Concrete binding for ctl_bb_facial_remodeling that nests a CtlBbSkinBinding for the included
 * ctl_bb_skin layout. The static tables put the root ConstraintLayout in slot 0, the include in
 * slot 1 and the indicator in slot 2; mapBindings fills those slots and the constructor wires
 * them. The child is registered as the one observed field, so invalidation, pending checks,
 * lifecycle owner and execution all pass down to it. Bit 0x2 marks a full invalidation, and bit
 * 0x1 marks a change reported by the child.
 */
package com.ralbenex.body.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.ralbenex.body.R;
import com.ralbenex.bodybeautify.controller.facialremodeling.SimpleIndicatorView;

import unnamed.BR;

public class CtlBbFacialRemodelingBindingImpl extends CtlBbFacialRemodelingBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Capacity 3 matches the slot count. setIncludes on index 0 records that the root contains
        // one include, ctl_bb_skin, placed in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"ctl_bb_skin"},
            new int[] {1},
            new int[] {R.layout.ctl_bb_skin});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.indicator_view, 2);
    }
    // views
    @NonNull
    public final ConstraintLayout mboundView0;

    public CtlBbFacialRemodelingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public CtlBbFacialRemodelingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves field id 0 for the skin binding, which onFieldChange
        // dispatches on.
        super(bindingComponent, root, 1
            , (SimpleIndicatorView) bindings[2]
            , (CtlBbSkinBinding) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Makes this binding the child's container, so the child's rebind requests go through this
        // binding.
        setContainedBinding(this.skinBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x2; the child's own flags are reset by the call below.
                mDirtyFlags = 0x2L;
        }
        skinBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, even when this binding's own flags are
        // clear.
        if (skinBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the child so both bindings observe on one lifecycle.
        skinBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSkinBinding((CtlBbSkinBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeSkinBinding(CtlBbSkinBinding SkinBinding, int fieldId) {
        // Only a whole-object change (BR._all) marks bit 0x1; any other field id is ignored and
        // returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the child's pending bindings after this binding's flags are cleared, so one
        // executeBindings pass updates both.
        executeBindingsOn(skinBinding);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): skinBinding
        flag 1 (0x2L): null
    flag mapping end*/
}
