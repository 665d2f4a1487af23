/*
 * Concrete binding for ctl_bb_crop. The static table assigns the three identified views to slots 1
 * to 3, and mapBindings fills a four-slot array with the root ConstraintLayout in slot 0. The
 * constructor then hands the slots to the parent fields. With no variables or observed fields,
 * binding work reduces to one dirty bit that invalidateAll sets and executeBindings clears.
 */
package com.ralbenex.body.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.body.R;
import com.ralbenex.commont.render.crop.ScaleView;

public class CtlBbCropBindingImpl extends CtlBbCropBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers here must match the array indexes read in the constructor below; slot 0 is
        // reserved for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.crop_ctl_bg, 1);
        sViewsWithIds.put(R.id.rotate_scale_bar, 2);
        sViewsWithIds.put(R.id.aspect_ratio_list, 3);
    }
    // views
    @NonNull
    public final ConstraintLayout mboundView0;

    public CtlBbCropBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public CtlBbCropBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order, not slot order: slot 3 goes to
        // aspectRatioList, slot 1 to cropCtlBg and slot 2 to rotateScaleBar.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[3]
            , (View) bindings[1]
            , (ScaleView) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the single flag and schedules a rebind, so executeBindings runs on a later frame.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
