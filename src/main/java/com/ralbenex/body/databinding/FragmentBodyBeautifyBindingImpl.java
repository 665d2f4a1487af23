/*
 * Implements the body-beautify fragment binding. It maps the inflated views into an index array,
 * wires three included-layout bindings as children and pushes the fragment variable down into the
 * head binding. setFragment and invalidateAll record bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the object lock, sets the fragment on
 * headBinding when bit 0x4 or 0x8 is set, then runs each child binding. hasPendingBindings and
 * setLifecycleOwner likewise cover this binding and its three children.
 */
package com.ralbenex.body.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.ralbenex.bodybeautify.BodyBeautifyFragment;

import unnamed.BR;

public class FragmentBodyBeautifyBindingImpl extends FragmentBodyBeautifyBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The twelve slots match the size of the bindings array. Slot 1 contains the include_head
        // and include_bb_controller_head layouts, bound into slots 3 and 4, and slot 2 contains
        // include_controller_layout, bound into slot 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        sIncludes.setIncludes(1, 
            new String[] {"include_head", "include_bb_controller_head"},
            new int[] {3, 4},
            new int[] {com.ralbenex.body.R.layout.include_head, com.ralbenex.body.R.layout.include_bb_controller_head});
        sIncludes.setIncludes(2, 
            new String[] {"include_controller_layout"},
            new int[] {5},
            new int[] {com.ralbenex.body.R.layout.include_controller_layout});
        // Views found by id go into slots 6 to 11, while slots 0 to 2 hold views without ids,
        // which are located through their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.ralbenex.body.R.id.display_container, 6);
        sViewsWithIds.put(com.ralbenex.body.R.id.proxyView, 7);
        sViewsWithIds.put(com.ralbenex.body.R.id.bottom_container, 8);
        sViewsWithIds.put(com.ralbenex.body.R.id.controller_list, 9);
        sViewsWithIds.put(com.ralbenex.body.R.id.ad_container, 10);
        sViewsWithIds.put(com.ralbenex.body.R.id.tv_not_detect, 11);
    }
    // views
    @NonNull
    public final com.ralbenex.commont.adapter.ScaffoldLayout mboundView0;
    @NonNull
    public final FrameLayout mboundView1;
    @Nullable
    public final com.ralbenex.body.databinding.IncludeControllerLayoutBinding mboundView13;

    public FragmentBodyBeautifyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the hierarchy and fills a 12-element array whose indices are the slots
        // declared above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public FragmentBodyBeautifyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 local fields are index 0, which tracks headBinding, and index 1, which tracks
        // controllerHeadBinding, matching onFieldChange. Each cast relies on its slot holding the
        // declared type, so a layout change that alters a view's type throws ClassCastException
        // here.
        super(bindingComponent, root, 2
            , (com.belroro.ads.AdBannerView) bindings[10]
            , (android.widget.LinearLayout) bindings[8]
            , (com.ralbenex.body.databinding.IncludeBbControllerHeadBinding) bindings[4]
            , (android.widget.LinearLayout) bindings[2]
            , (com.ralbenex.commont.adapter.navigation.ControllerNavigationView) bindings[9]
            , (android.widget.FrameLayout) bindings[6]
            , (com.ralbenex.body.databinding.IncludeHeadBinding) bindings[3]
            , (com.ralbenex.commont.render.view.ProxyView) bindings[7]
            , (com.ralbenex.commont.widget.card.CardTextView) bindings[11]
            );
        // Makes this binding the container of each include, so a rebind that the child requests is
        // forwarded to this binding.
        this.setContainedBinding(this.controllerHeadBinding);
        // Clears the tag that mapBindings used to locate this untagged view.
        this.headContainer.setTag(null);
        this.setContainedBinding(this.headBinding);
        this.mboundView0 = (com.ralbenex.commont.adapter.ScaffoldLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView13 = (com.ralbenex.body.databinding.IncludeControllerLayoutBinding) bindings[5];
        this.setContainedBinding(this.mboundView13);
        // Tags the root view with this binding so that later binding lookups on that view return
        // this instance.
        setRootTag(root);
        // Runs after every field is assigned, so the first executeBindings sees bit 0x8 and pushes
        // the fragment, still null at that point, into headBinding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags instead of ORing into them. The all-ones value from the field
                // initializer becomes just 0x8, which still passes the 0xc test in
                // executeBindings.
                mDirtyFlags = 0x8L;
        }
        // The children are invalidated too, so a full rebind also refreshes the included layouts.
        headBinding.invalidateAll();
        controllerHeadBinding.invalidateAll();
        mboundView13.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flags under the same lock that the setters and executeBindings use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (headBinding.hasPendingBindings()) {
            return true;
        }
        if (controllerHeadBinding.hasPendingBindings()) {
            return true;
        }
        if (mboundView13.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the fragment id is accepted, and any other id returns false and leaves the state
        // unchanged.
        if (BR.fragment == variableId) {
            setFragment((com.ralbenex.bodybeautify.BodyBeautifyFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable BodyBeautifyFragment Fragment) {
        // The field is stored before the dirty bit is set and the rebind is requested, so the
        // scheduled executeBindings reads the new value.
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Tells the property observers registered on this binding that the fragment id changed.
        notifyPropertyChanged(BR.fragment);
        // Schedules executeBindings instead of binding at once, so several setters in a row share
        // one pass.
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Each included binding receives the same owner as this one.
        headBinding.setLifecycleOwner(lifecycleOwner);
        controllerHeadBinding.setLifecycleOwner(lifecycleOwner);
        mboundView13.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0 and 1 are the two local fields reserved in the constructor, and any other id
        // reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeHeadBinding((com.ralbenex.body.databinding.IncludeHeadBinding) object, fieldId);
            case 1 :
                return onChangeControllerHeadBinding((com.ralbenex.body.databinding.IncludeBbControllerHeadBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeHeadBinding(com.ralbenex.body.databinding.IncludeHeadBinding HeadBinding, int fieldId) {
        // Only a whole-object change (BR._all) sets the flag. A change to a single property of the
        // child returns false and is ignored here.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeControllerHeadBinding(com.ralbenex.body.databinding.IncludeBbControllerHeadBinding ControllerHeadBinding, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Takes a snapshot of the flags and resets them under the lock, so a setter that runs
        // during this pass sets fresh bits that trigger another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BodyBeautifyFragment fragment = mFragment;
        // 0xc combines the fragment bit 0x4 and the invalidate-all bit 0x8. After setFragment the
        // flags hold 0x4, and 0x4 & 0xc is nonzero, so the fragment is passed on. The head bits
        // 0x1 and 0x2 on their own do not pass it.
        if ((dirtyFlags & 0xcL) != 0) {
            this.headBinding.setFragment(fragment);
        }
        // The child passes run on every pass regardless of the flags, so each include executes
        // whatever it has pending.
        executeBindingsOn(headBinding);
        executeBindingsOn(controllerHeadBinding);
        executeBindingsOn(mboundView13);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): head
        flag 1 (0x2L): controllerHead
        flag 2 (0x4L): fragment
        flag 3 (0x8L): null
    flag mapping end*/
}
