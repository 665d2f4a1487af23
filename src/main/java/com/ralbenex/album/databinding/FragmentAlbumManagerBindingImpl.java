/*
 * Builds the concrete binding for the album manager screen, whose root includes
 * header_album_manager as a nested binding. mapBindings fills a three-slot array: slot 0 holds the
 * root, slot 1 the included header binding and slot 2 the albums list. Invalidation, pending-work
 * checks, the lifecycle owner and execution are each passed on to the header. A header change
 * reported as local field 0 sets bit 0x1 in mDirtyFlags.
 */
package com.ralbenex.album.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.R;

import unnamed.Constants;

public class FragmentAlbumManagerBindingImpl extends FragmentAlbumManagerBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // For the root (index 0), records one include tagged header_album_manager, stored in slot
        // 1 and inflated from R.layout.header_album_manager.
        sIncludes.setIncludes(0, 
            new String[] {"header_album_manager"},
            new int[] {1},
            new int[] {R.layout.header_album_manager});
        sViewsWithIds = new android.util.SparseIntArray();
        // The RecyclerView with id albums goes into slot 2, after the include's slot.
        sViewsWithIds.put(R.id.albums, 2);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentAlbumManagerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    public FragmentAlbumManagerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 1 reserves one observed field, which onFieldChange treats as the header
        // at local id 0.
        super(bindingComponent, root, 1
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (com.ralbenex.album.databinding.HeaderAlbumManagerBinding) bindings[1]
            );
        // Registers the header as a contained binding of this one.
        setContainedBinding(this.headerBinding);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the invalidateAll bit is set; the header is invalidated through its own
                // call below.
                mDirtyFlags = 0x2L;
        }
        // The header keeps its own dirty state apart from these flags, so it must be invalidated
        // itself.
        headerBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either binding counts: with these flags at 0 but a dirty header, this
        // still returns true.
        if (headerBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Gives the header the same lifecycle owner, so both bindings observe under one lifecycle.
        headerBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the header; any other id falls through to false and leaves the
                // flags untouched.
                return onChangeHeader((com.ralbenex.album.databinding.HeaderAlbumManagerBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeHeader(com.ralbenex.album.databinding.HeaderAlbumManagerBinding HeaderBinding, int fieldId) {
        // Only Constants.NONE marks the header as changed. Other field ids return false and leave
        // the flags unchanged.
        if (fieldId == Constants.NONE) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Flags are cleared first, and then the header runs its own pending bindings through
        // executeBindingsOn.
        executeBindingsOn(headerBinding);
    }
    // dirty flags: 0x1L header changed, 0x2L after invalidateAll
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
