/*
 * Concrete binding for ctl_bb_face_filter. mapBindings walks the inflated tree into a three-slot
 * array using the static id table, and the root LinearLayout lands in slot 0. The constructor
 * forwards the slider and filter view to the parent fields. No variables or observed fields exist,
 * so the only state that changes after construction is the dirty bit, set by invalidateAll and
 * cleared by executeBindings.
 */
package com.ralbenex.body.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.body.R;
import com.ralbenex.commont.widget.slider.SliderCompat;
import com.ralbenex.fu.widget.FaceFilterView;

public class CtlBbFaceFilterBindingImpl extends CtlBbFaceFilterBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps centerSlider to slot 1 and face_filter_view to slot 2; these indexes are the ones
        // cast in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.centerSlider, 1);
        sViewsWithIds.put(R.id.face_filter_view, 2);
    }
    // views
    @NonNull
    public final LinearLayout mboundView0;

    public CtlBbFaceFilterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 3 must cover slot 0 plus the two ids above, or the constructor's reads would
        // fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public CtlBbFaceFilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (SliderCompat) bindings[1]
            , (FaceFilterView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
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
            // Any nonzero value, including the initial all-ones pattern, means bindings are
            // pending.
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
