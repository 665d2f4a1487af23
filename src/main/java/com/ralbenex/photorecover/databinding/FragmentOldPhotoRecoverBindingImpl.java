/*
 * Concrete binding for the old-photo-recover fragment. It walks the inflated tree once with
 * mapBindings and casts the collected views into the parent's fields. It observes a single slot,
 * the header binding. mDirtyFlags is changed under the instance lock by invalidateAll,
 * onChangeHead and executeBindings. Because there are no variables to bind, executing bindings
 * clears the flags and then runs the header's own bindings.
 */
package com.ralbenex.photorecover.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import unnamed.Constants;

public class FragmentOldPhotoRecoverBindingImpl extends FragmentOldPhotoRecoverBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The size of 5 covers the root plus four mapped views; the include in root slot 0 puts
        // the header binding into slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"include_old_photo_recover_head"},
            new int[] {1},
            new int[] {com.ralbenex.photorecover.R.layout.include_old_photo_recover_head});
        // Views found by id go into these slots: divider 2, restoration view 3, ad banner 4, the
        // indexes the second constructor casts from.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.ralbenex.photorecover.R.id.line_gray, 2);
        sViewsWithIds.put(com.ralbenex.photorecover.R.id.prv_old_photo_recover, 3);
        sViewsWithIds.put(com.ralbenex.photorecover.R.id.ad_container, 4);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentOldPhotoRecoverBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 5 must match the IncludedLayouts size, since the returned array is indexed
        // by the slot numbers above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public FragmentOldPhotoRecoverBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: slot 0 watches the header binding, as dispatched in onFieldChange.
        super(bindingComponent, root, 1
            , (com.belroro.ads.AdBannerView) bindings[4]
            , (com.ralbenex.photorecover.databinding.IncludeOldPhotoRecoverHeadBinding) bindings[1]
            , (android.view.View) bindings[2]
            , (com.ralbenex.photorecover.widget.PhotoRestorationView) bindings[3]
            );
        // Registers the header as a child binding so this binding's rebind cycle also drives it.
        setContainedBinding(this.head);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the layout tag from the root after mapping; setRootTag then records this binding
        // against the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2, the unnamed flag in the mapping below, and replaces any bits
                // already set; the header is invalidated next so both sides rebind.
                mDirtyFlags = 0x2L;
        }
        head.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending if this binding has any dirty bit or the header reports pending work of its
            // own.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (head.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reads no variable: every id gets true and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the header observes the same lifecycle owner as the fragment.
        head.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the header binding; any other id falls through to false.
                return onChangeHead((com.ralbenex.photorecover.databinding.IncludeOldPhotoRecoverHeadBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeHead(com.ralbenex.photorecover.databinding.IncludeOldPhotoRecoverHeadBinding Head, int fieldId) {
        // A field id equal to Constants.NONE marks bit 0x1 and returns true; any other field id
        // returns false and leaves the flags as they were.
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
            // Flags are cleared before the header runs, so a change that arrives during execution
            // sets fresh bits for the next pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(head);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): head
        flag 1 (0x2L): null
    flag mapping end*/
}
