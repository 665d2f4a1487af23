/*
 * Concrete binding for the clone controls layout. The first constructor has mapBindings fill a
 * 16-slot array, with the root ConstraintLayout in slot 0 and each id listed in sViewsWithIds in
 * its given slot. The second constructor hands those slots to the parent constructor field by
 * field. The layout declares no variables and observes no fields, so the dirty-flag methods only
 * track whether a rebind was requested.
 */
package com.ralbenex.photoeraser.databinding;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.photoeraser.R;

public class CtlPhotoEraserCloneBindingImpl extends CtlPhotoEraserCloneBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * -1 sets every bit, so a pending rebind is reported from construction until executeBindings
     * runs.
     */
    public long mDirtyFlags = -1L;

    static {
        sIncludes = null;

        sViewsWithIds = new SparseIntArray();
            // Slot numbers here must match the indices read in the three-argument constructor;
            // changing one without the other hands the wrong view to a field.
            sViewsWithIds.put(R.id.seek_bar_layout, 1);
            sViewsWithIds.put(R.id.tsc_size, 2);
            sViewsWithIds.put(R.id.tsc_hardness, 3);
            sViewsWithIds.put(R.id.tsc_opacity, 4);
            sViewsWithIds.put(R.id.mirror_layout, 5);
            sViewsWithIds.put(R.id.mirror_none, 6);
            sViewsWithIds.put(R.id.mirror_horizontal, 7);
            sViewsWithIds.put(R.id.mirror_vertical, 8);
            sViewsWithIds.put(R.id.mirror_diagonal, 9);
            sViewsWithIds.put(R.id.barrier, 10);
            sViewsWithIds.put(R.id.bg_view, 11);
            sViewsWithIds.put(R.id.stv_position, 12);
            sViewsWithIds.put(R.id.stv_pen, 13);
            sViewsWithIds.put(R.id.stv_erase, 14);
            sViewsWithIds.put(R.id.stv_mirror, 15);
    }


    public CtlPhotoEraserCloneBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // 16 slots: the root plus the 15 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    public CtlPhotoEraserCloneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // Arguments follow the parent's alphabetical parameter order, so slots are read out of
        // sequence: barrier comes from slot 10, mirrorNone from 6 and tscSize from 2.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[10]
            , (android.view.View) bindings[11]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[9]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[6]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[14]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[15]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[13]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[12]
            , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[3]
            , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[4]
            , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, which for this layout only clears the
        // flags.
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
        // Returns true for any id without storing anything, as the layout has no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, since the parent was given a local field count of 0.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
