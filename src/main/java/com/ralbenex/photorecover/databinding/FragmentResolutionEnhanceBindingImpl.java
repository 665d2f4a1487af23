/*
 * Concrete binding for the resolution-enhance fragment. It maps six slots from the inflated tree
 * into the parent's fields, and here the header is included inside the content frame, not directly
 * under the root. mDirtyFlags is guarded by the instance lock and is changed by invalidateAll,
 * onChangeHead and executeBindings. With no variables, executing bindings clears the flags and
 * then runs the header's bindings.
 */
package com.ralbenex.photorecover.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import unnamed.Constants;

public class FragmentResolutionEnhanceBindingImpl extends FragmentResolutionEnhanceBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slots are root 0, content frame 1, header binding 2, restoration view 3, bottom row 4
        // and ad banner 5; the include is declared on slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, 
            new String[] {"include_resolution_enhance_head"},
            new int[] {2},
            new int[] {com.ralbenex.photorecover.R.layout.include_resolution_enhance_head});
        sViewsWithIds = new SparseIntArray();
        // Ids map to slots 3, 4 and 5; slots 0 and 1 are not listed here and are filled by
        // mapBindings from the root and the include's parent.
        sViewsWithIds.put(com.ralbenex.photorecover.R.id.prv_resolution_enhance, 3);
        sViewsWithIds.put(com.ralbenex.photorecover.R.id.bottom_container, 4);
        sViewsWithIds.put(com.ralbenex.photorecover.R.id.ad_container, 5);
    }
    // views
    @NonNull
    public final com.ralbenex.commont.adapter.ScaffoldLayout mboundView0;

    public FragmentResolutionEnhanceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count of 6 must match the IncludedLayouts size declared above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public FragmentResolutionEnhanceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the parent constructor's parameter order, not slot order, so slot 5
        // comes first and slot 1 last.
        super(bindingComponent, root, 1
            , (com.belroro.ads.AdBannerView) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (com.ralbenex.photorecover.databinding.IncludeResolutionEnhanceHeadBinding) bindings[2]
            , (com.ralbenex.photorecover.widget.PhotoRestorationView) bindings[3]
            , (android.widget.FrameLayout) bindings[1]
            );
        // Makes the header a child binding so it rebinds along with this one.
        setContainedBinding(this.head);
        this.mboundView0 = (com.ralbenex.commont.adapter.ScaffoldLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The content frame is cleared of its tag as well as the root, since both were mapped
        // without an id.
        this.contentContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces every bit with 0x2 and then invalidates the header, so both report
                // pending work.
                mDirtyFlags = 0x2L;
        }
        head.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks this binding's flags first, then asks the header.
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
        // Stores nothing and returns true for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Keeps the header on the same lifecycle owner as the fragment binding.
        head.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the observed header; every other local field id returns false.
                return onChangeHead((com.ralbenex.photorecover.databinding.IncludeResolutionEnhanceHeadBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeHead(com.ralbenex.photorecover.databinding.IncludeResolutionEnhanceHeadBinding Head, int fieldId) {
        // Only a change reported with Constants.NONE sets bit 0x1 and asks for a rebind by
        // returning true.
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
            // Zeroed before running the header, so changes that arrive meanwhile are not lost.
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
