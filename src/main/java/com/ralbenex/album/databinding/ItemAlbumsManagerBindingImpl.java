/*
 * Builds the item_albums_manager binding from an inflated view and keeps a one-bit dirty flag.
 * Five views with ids fill slots 1 to 5 of the bindings array around root slot 0, and the
 * constructor reorders them into the parent's field order. There are no variables or observed
 * fields. invalidateAll sets the flag and requests a rebind, and executeBindings only clears it.
 */
package com.ralbenex.album.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.R;

public class ItemAlbumsManagerBindingImpl extends ItemAlbumsManagerBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots: image 1, name 2, num 3, delete 4, checkbox 5. The constructor's casts read these
        // exact indexes.
        sViewsWithIds.put(R.id.image, 1);
        sViewsWithIds.put(R.id.name, 2);
        sViewsWithIds.put(R.id.num, 3);
        sViewsWithIds.put(R.id.delete, 4);
        sViewsWithIds.put(R.id.checkbox, 5);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public long mDirtyFlags = -1;

    public ItemAlbumsManagerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the root slot plus the five id slots. No includes are mapped because sIncludes is
        // null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ItemAlbumsManagerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The checkbox from slot 5 comes first and the image from slot 1 third, following the
        // parent's parameter order rather than the slot order.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (com.ralbenex.commont.widget.RoundImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the initial all-bits mask with 0x1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit. hasPendingBindings is true until executeBindings resets the
                // mask to 0.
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
