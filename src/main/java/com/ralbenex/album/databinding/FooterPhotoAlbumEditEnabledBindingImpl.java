/*
 * Builds the concrete binding for the enabled edit footer. mapBindings fills a five-slot array
 * with the root layout in slot 0 and the four id-mapped views in slots 1 to 4. No variables or
 * observable fields are bound, so mDirtyFlags only tracks whether a rebind was requested, and
 * executeBindings clears it.
 */
package com.ralbenex.album.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.R;

public class FooterPhotoAlbumEditEnabledBindingImpl extends FooterPhotoAlbumEditEnabledBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers follow this listing, not the constructor's parameter order: add_to goes to
        // slot 1, export_to to 2, export_to_vip_tag to 3 and delete to 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.add_to, 1);
        sViewsWithIds.put(R.id.export_to, 2);
        sViewsWithIds.put(R.id.export_to_vip_tag, 3);
        sViewsWithIds.put(R.id.delete, 4);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FooterPhotoAlbumEditEnabledBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root plus four id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public FooterPhotoAlbumEditEnabledBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument is taken from its slot, so delete comes from slot 4 and export_to from
        // slot 2; renumbering sViewsWithIds means changing these indices too, or the casts hand
        // the wrong views to the wrong fields.
        super(bindingComponent, root, 0
            , (com.ralbenex.commont.widget.SuperTextView) bindings[1]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[4]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting flags and schedules the first rebind.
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
            // No data is bound here, so executing only clears the flag and ends pending work.
            mDirtyFlags = 0;
        }
    }
    // dirty flag: 0x1L after invalidateAll
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
