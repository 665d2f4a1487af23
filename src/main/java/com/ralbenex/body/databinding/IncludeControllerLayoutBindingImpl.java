/*
 * Builds the controller layout binding from an inflated hierarchy. Fourteen ViewStubs are wrapped
 * in ViewStubProxy objects, the banner ad view and the LinearLayout root are taken as they are,
 * and each proxy is tied back to this binding. The layout has no variables of its own, so
 * invalidateAll and executeBindings only manage a one-bit dirty flag. executeBindings also runs
 * the pending bindings of whichever stubs have been inflated into a binding. hasPendingBindings
 * checks only the flag and ignores the stub bindings.
 */
package com.ralbenex.body.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class IncludeControllerLayoutBindingImpl extends IncludeControllerLayoutBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so all fifteen child views are found by id.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The numbers are indices into the bindings array. Slots 1 to 14 hold the stubs, slot 15
        // holds the ad container, and slot 0 is left for the root.
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_face_filter_stub, 1);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_one_key_stub, 2);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_long_legs_stub, 3);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_skin_stub, 4);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_facial_remodeling_stub, 5);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_wrinkle_removal_stub, 6);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_whiten_fix_stub, 7);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_muscle_stub, 8);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_plumb_stub, 9);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_thin_stub, 10);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_eliminate_acne_stub, 11);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_crop_stub, 12);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_thin_body_stub, 13);
        sViewsWithIds.put(com.ralbenex.body.R.id.ctl_compose_stub, 14);
        sViewsWithIds.put(com.ralbenex.body.R.id.child_ad_container, 15);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    public IncludeControllerLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has sixteen slots: the root plus fifteen ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    public IncludeControllerLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The proxies follow the parent constructor's parameter order, not slot order. For example
        // composeStub comes from slot 14 and faceFilterStub from slot 1, so adding a stub needs
        // both its id entry above and its matching position here.
        super(bindingComponent, root, 0
            , (com.belroro.ads.AdBannerView) bindings[15]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[14])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[12])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[11])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[1])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[5])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[3])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[8])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[2])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[9])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[4])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[13])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[10])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[7])
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[6])
            );
        // Each proxy keeps a reference to this binding and uses it when its stub is inflated, to
        // create the child binding.
        this.composeStub.setContainingBinding(this);
        this.cropStub.setContainingBinding(this);
        this.eliminateAcneStub.setContainingBinding(this);
        this.faceFilterStub.setContainingBinding(this);
        this.facialRemodelingStub.setContainingBinding(this);
        this.longLegsStub.setContainingBinding(this);
        this.muscleStub.setContainingBinding(this);
        this.oneKeyStub.setContainingBinding(this);
        this.plumbStub.setContainingBinding(this);
        this.skinStub.setContainingBinding(this);
        this.thinBodyStub.setContainingBinding(this);
        this.thinStub.setContainingBinding(this);
        this.whitenFixStub.setContainingBinding(this);
        this.wrinkleRemovalStub.setContainingBinding(this);
        // Takes the root LinearLayout from slot 0 and clears the tag that was used to map it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding so that binding lookups on that view return this
        // instance.
        setRootTag(root);
        // Leaves one pass pending. No stub has been inflated at this point, so that pass only
        // clears the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones initial value with the single bit.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only this binding's own flag is consulted here, not the stub bindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any id and stores nothing, since there is no variable to set.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change ever marks this binding dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        // The flag is cleared before the stub passes, so a rebind requested while they run sets it
        // again.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // only stubs that have been inflated carry a binding
        if (composeStub.getBinding() != null) {
            // executeBindingsOn runs the stub binding's pending work inside this pass instead of
            // waiting for a separate one.
            executeBindingsOn(composeStub.getBinding());
        }
        if (cropStub.getBinding() != null) {
            executeBindingsOn(cropStub.getBinding());
        }
        if (eliminateAcneStub.getBinding() != null) {
            executeBindingsOn(eliminateAcneStub.getBinding());
        }
        if (faceFilterStub.getBinding() != null) {
            executeBindingsOn(faceFilterStub.getBinding());
        }
        if (facialRemodelingStub.getBinding() != null) {
            executeBindingsOn(facialRemodelingStub.getBinding());
        }
        if (longLegsStub.getBinding() != null) {
            executeBindingsOn(longLegsStub.getBinding());
        }
        if (muscleStub.getBinding() != null) {
            executeBindingsOn(muscleStub.getBinding());
        }
        if (oneKeyStub.getBinding() != null) {
            executeBindingsOn(oneKeyStub.getBinding());
        }
        if (plumbStub.getBinding() != null) {
            executeBindingsOn(plumbStub.getBinding());
        }
        if (skinStub.getBinding() != null) {
            executeBindingsOn(skinStub.getBinding());
        }
        if (thinBodyStub.getBinding() != null) {
            executeBindingsOn(thinBodyStub.getBinding());
        }
        if (thinStub.getBinding() != null) {
            executeBindingsOn(thinStub.getBinding());
        }
        if (whitenFixStub.getBinding() != null) {
            executeBindingsOn(whitenFixStub.getBinding());
        }
        if (wrinkleRemovalStub.getBinding() != null) {
            executeBindingsOn(wrinkleRemovalStub.getBinding());
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
