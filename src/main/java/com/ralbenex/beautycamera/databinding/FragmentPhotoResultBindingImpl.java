/*
 * Concrete binding for fragment_photo_result. mapBindings walks the root into a 7-slot array,
 * placing views through the id table, and the second constructor casts the slots into the parent's
 * fields. With no variables or expressions in the layout, the dirty flag only records that a
 * rebind was requested, and executeBindings merely clears it.
 */
package com.ralbenex.beautycamera.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.beautycamera.R;

public class FragmentPhotoResultBindingImpl extends FragmentPhotoResultBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is left out because the root is found by its layout tag rather than by id.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.preview_view, 1);
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.iv_compared, 3);
        sViewsWithIds.put(R.id.stv_back, 4);
        sViewsWithIds.put(R.id.download, 5);
        sViewsWithIds.put(R.id.stv_setting, 6);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentPhotoResultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: index 0 holds the root ConstraintLayout, and 1 to 6 hold the ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public FragmentPhotoResultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[5]
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[2]
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[3]
            , (com.ralbenex.commont.render.view.ProxyView) bindings[1]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[4]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[6]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Tags root with this binding so that DataBindingUtil.getBinding(root) can return this
        // instance.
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
            // Any non-zero value counts as pending; the initial all-bits value is replaced by 1
            // through invalidateAll in the constructor, and executeBindings resets it to 0.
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
    //dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
