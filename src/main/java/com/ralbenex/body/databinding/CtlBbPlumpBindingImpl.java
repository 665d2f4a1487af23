/*
 * Binds ctl_bb_plump. The id table puts the size slider in slot 1 and the light slider in slot 2,
 * and mapBindings fills a three-slot array with the ConstraintLayout root at 0. The constructor
 * hands both sliders to the parent. A single dirty bit marks pending work, which executeBindings
 * clears without changing any view.
 */
package com.ralbenex.body.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.body.R;

public class CtlBbPlumpBindingImpl extends CtlBbPlumpBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    // view ids mapped to their index in the bindings array
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // R.id.tsc_size feeds sizeSlider and R.id.tsc_light feeds lightSlider, even though the ids
        // differ from the field names.
        sViewsWithIds.put(R.id.tsc_size, 1);
        sViewsWithIds.put(R.id.tsc_light, 2);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootView;

    public CtlBbPlumpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public CtlBbPlumpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // lightSlider is the first parameter but lives in slot 2, so slot 2 is passed first here
        // and slot 1 second.
        super(bindingComponent, root, 0
            , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[2]
            , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[1]
            );
        this.rootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        // The root's tag is cleared first, then setRootTag links the root view back to this
        // binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag used. Setting it and then calling requestRebind schedules
                // executeBindings.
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
