/*
 * Concrete binding for the recent-content card. The constructor collects the card's views by id
 * into a seven-slot array and hands them to LayoutRecentContentBinding in its parameter order. The
 * root CardConstraintLayout fills slot 0 and becomes rootLayout. Dirty flags start at -1, so a
 * rebind is pending until executeBindings runs, and executeBindings only resets them because the
 * layout binds no variables or observable fields.
 */
package com.ralbenex.telsatec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.telsatec.R;

public class LayoutRecentContentBindingImpl extends LayoutRecentContentBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids map to slots 1 to 6, and mapBindings is sized 7 to leave slot 0 for the root.
        sViewsWithIds.put(R.id.recentImg, 1);
        sViewsWithIds.put(R.id.delete_auxiliary_v_line, 2);
        sViewsWithIds.put(R.id.delete_auxiliary_h_line, 3);
        sViewsWithIds.put(R.id.iv_delete_recent, 4);
        sViewsWithIds.put(R.id.ic_video, 5);
        sViewsWithIds.put(R.id.borderLayout, 6);
    }
    // non-zero while a rebind is pending
    public long mDirtyFlags = -1L;

    public LayoutRecentContentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public LayoutRecentContentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from the superclass parameter order. For example, slot 3,
        // delete_auxiliary_h_line, becomes horizontalGuideline, and slot 2,
        // delete_auxiliary_v_line, becomes verticalGuideline.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (com.makeramen.roundedimageview.RoundedImageView) bindings[1]
            , (com.ralbenex.commont.widget.card.CardConstraintLayout) bindings[0]
            );
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting the flag to 1 before requestRebind makes hasPendingBindings report true
                // until the next executeBindings.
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
}
