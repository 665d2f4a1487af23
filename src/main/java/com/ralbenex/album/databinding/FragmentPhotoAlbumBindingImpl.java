/*
 * Binds the photo album fragment layout, which includes one header layout and two footer layouts,
 * and tracks whether this binding or any of those three child bindings needs a rebind. The static
 * tables tell mapBindings where each included layout and each view with an id lands in the
 * bindings array. The constructor casts those slots into the parent's fields, registers the three
 * children and calls invalidateAll. Dirty state is a bit mask: 0x1, 0x2 and 0x4 flag the disabled
 * footer, the header and the enabled footer, and 0x8 marks a full invalidation. executeBindings
 * clears the mask and then runs each child's pending bindings.
 */
package com.ralbenex.album.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.ralbenex.album.R;

import unnamed.Constants;

public class FragmentPhotoAlbumBindingImpl extends FragmentPhotoAlbumBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Seven slots: index 0 is the root, 1 to 3 are the included header and footers, and 4 to 6
        // are the views with ids. The constructor passes the same count of 7 to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        // The includes are declared under slot 0, so all three layouts sit inside the root. Names,
        // slots and layout resources are paired by position, so the three arrays must stay in the
        // same order.
        sIncludes.setIncludes(0,
            new String[] {"header_photo_album", "footer_photo_album_edit_disabled", "footer_photo_album_edit_enabled"},
            new int[] {1, 2, 3},
            new int[] {R.layout.header_photo_album, R.layout.footer_photo_album_edit_disabled, R.layout.footer_photo_album_edit_enabled});
        // Maps view ids to slots 4 to 6. The constructor reads exactly these slots, so renumbering
        // a slot here needs the same change in the casts below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.photos_container, 4);
        sViewsWithIds.put(R.id.photos_view, 5);
        sViewsWithIds.put(R.id.add, 6);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Starts with every bit set. The constructor's invalidateAll call replaces this with 0x8
     * before any binding runs.
     */
    public long mDirtyFlags = -1;

    public FragmentPhotoAlbumBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public FragmentPhotoAlbumBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 3 gives one field per child binding, matching the three cases
        // handled in onFieldChange.
        super(bindingComponent, root, 3
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[6]
            , (com.ralbenex.album.databinding.FooterPhotoAlbumEditDisabledBinding) bindings[2]
            , (com.ralbenex.album.databinding.FooterPhotoAlbumEditEnabledBinding) bindings[3]
            , (com.ralbenex.album.databinding.HeaderPhotoAlbumBinding) bindings[1]
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            );
        // Registers each child as contained in this binding. The child fields can only be read
        // after super() has assigned them.
        setContainedBinding(this.footerDisabledBinding);
        setContainedBinding(this.footerEnabledBinding);
        setContainedBinding(this.headerBinding);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clearing the root layout's tag and then calling setRootTag leaves this binding recorded
        // on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Must stay last, because it reads the child binding fields and schedules the first
        // rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // No change handler sets 0x8, so this bit records a full invalidation on its own
                // rather than a change in one child.
                mDirtyFlags = 0x8L;
        }
        // The children are invalidated too, so the next pass rebinds them even if nothing in them
        // changed.
        headerBinding.invalidateAll();
        footerDisabledBinding.invalidateAll();
        footerEnabledBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked after the lock is released. A dirty child makes this binding report pending work
        // even when its own mask is 0.
        if (headerBinding.hasPendingBindings()) {
            return true;
        }
        if (footerDisabledBinding.hasPendingBindings()) {
            return true;
        }
        if (footerEnabledBinding.hasPendingBindings()) {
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
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Passes the owner down so the header and both footers use the same lifecycle owner as
        // this binding.
        super.setLifecycleOwner(lifecycleOwner);
        headerBinding.setLifecycleOwner(lifecycleOwner);
        footerDisabledBinding.setLifecycleOwner(lifecycleOwner);
        footerEnabledBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes by local field id: 0 goes to the disabled footer, 1 to the header and 2 to the
        // enabled footer. Any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onFooterEditDisabledChange((com.ralbenex.album.databinding.FooterPhotoAlbumEditDisabledBinding) object, fieldId);
            case 1 :
                return onHeaderChange((com.ralbenex.album.databinding.HeaderPhotoAlbumBinding) object, fieldId);
            case 2 :
                return onFooterEditEnabledChange((com.ralbenex.album.databinding.FooterPhotoAlbumEditEnabledBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object change (Constants.NONE) marks the footer dirty. Any other field id
     * returns false and triggers no rebind.
     */
    public final boolean onFooterEditDisabledChange(com.ralbenex.album.databinding.FooterPhotoAlbumEditDisabledBinding FooterEditDisabled, int fieldId) {
        if (fieldId == Constants.NONE) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Follows the same rule as the disabled footer handler, but sets bit 0x2 for the header.
     */
    public final boolean onHeaderChange(com.ralbenex.album.databinding.HeaderPhotoAlbumBinding Header, int fieldId) {
        if (fieldId == Constants.NONE) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets bit 0x4. For example, a header change followed by an enabled-footer change leaves the
     * mask at 0x2 | 0x4 = 0x6.
     */
    public final boolean onFooterEditEnabledChange(com.ralbenex.album.databinding.FooterPhotoAlbumEditEnabledBinding FooterEditEnabled, int fieldId) {
        if (fieldId == Constants.NONE) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // The mask is cleared before the children run, so a change reported while they execute
            // sets fresh bits instead of being wiped.
            mDirtyFlags = 0;
        }
        // Runs the children's pending bindings in this order: header, disabled footer, enabled
        // footer.
        executeBindingsOn(headerBinding);
        executeBindingsOn(footerDisabledBinding);
        executeBindingsOn(footerEnabledBinding);
    }
}
