/*
 * Builds the concrete binding for the delete control layout by mapping eight slots, the root plus
 * seven tagged views, and passing them to the parent constructor in its field order. The static
 * sViewsWithIds table decides which slot each view lands in, and the constructor casts each slot
 * to its widget type. With no variables or observed fields, a single dirty flag is all the state.
 * Construction and invalidateAll set it and request a rebind, and executeBindings clears it
 * without touching any view.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.photoeraser.R;

public class CtlPhotoEraserDeleteNewBindingImpl extends CtlPhotoEraserDeleteNewBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot order here follows this id table, not the parent's field order, so the constructor
        // reorders the arguments. Slot 1 (tsc_size) becomes the last argument and slot 3
        // (animateGroup) the first.
        sViewsWithIds.put(R.id.tsc_size, 1);
        sViewsWithIds.put(R.id.effect_list, 2);
        sViewsWithIds.put(R.id.animateGroup, 3);
        sViewsWithIds.put(R.id.pen, 4);
        sViewsWithIds.put(R.id.lasso, 5);
        sViewsWithIds.put(R.id.erase, 6);
        sViewsWithIds.put(R.id.go, 7);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CtlPhotoEraserDeleteNewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is one more than the highest slot in sViewsWithIds, so a new tagged view needs both a
        // table entry and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public CtlPhotoEraserDeleteNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.compose.ui.platform.ComposeView) bindings[2]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[6]
            , (com.ralbenex.photoeraser.utils.VisibilityImageView) bindings[7]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[5]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[4]
            , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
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
        switch (localFieldId) {
        }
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
