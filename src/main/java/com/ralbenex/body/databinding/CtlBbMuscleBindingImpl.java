/*
 * Binds ctl_bb_muscle. A static id table assigns nine views to slots 1 through 9, and mapBindings
 * fills a ten-slot array in one walk of the tree. The constructor casts each slot into the
 * parent's fields and keeps slot 0 as the ConstraintLayout root. One dirty bit records a pending
 * rebind, and executeBindings only resets it because no data drives these views.
 */
package com.ralbenex.body.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.body.R;

public class CtlBbMuscleBindingImpl extends CtlBbMuscleBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    // view ids mapped to their index in the bindings array
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.bg_slider, 1);
        sViewsWithIds.put(R.id.textSlider, 2);
        sViewsWithIds.put(R.id.line, 3);
        // The id is iv_erase but the field it feeds is eraseIcon, so a search for the field name
        // will not find this entry.
        sViewsWithIds.put(R.id.iv_erase, 4);
        sViewsWithIds.put(R.id.bg_view, 5);
        sViewsWithIds.put(R.id.man, 6);
        sViewsWithIds.put(R.id.woman, 7);
        sViewsWithIds.put(R.id.muscle_list, 8);
        sViewsWithIds.put(R.id.muscle_type, 9);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootView;

    public CtlBbMuscleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 10 is the nine table entries plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public CtlBbMuscleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.view.View) bindings[3]
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.FrameLayout) bindings[9]
            , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[2]
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[7]
            );
        this.rootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's binding tag, then setRootTag attaches this binding to the root view
        // passed in.
        this.rootView.setTag(null);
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
        // Only resets the flag. It runs after requestRebind, or directly through
        // executePendingBindings.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
