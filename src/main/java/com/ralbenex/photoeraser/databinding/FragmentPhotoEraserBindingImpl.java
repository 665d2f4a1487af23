/*
 * Concrete binding for fragment_photo_eraser. One mapping pass fills a 25-slot array with the root
 * ScaffoldLayout, the views named in sViewsWithIds and the two included head bindings. The
 * constructor hands those slots to the abstract parent, wrapping thirteen ViewStubs in
 * ViewStubProxy. It then links the included bindings and the stub proxies to this binding, so
 * invalidation, pending checks, the lifecycle owner and rebinding all pass from here to the
 * children. Dirty bits live in mDirtyFlags under this object's lock; a rebind clears them and then
 * runs the child bindings, including any stub that has already been inflated.
 */
package com.ralbenex.photoeraser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.ralbenex.commont.adapter.ScaffoldLayout;
import com.ralbenex.photoeraser.R;

import unnamed.BR;

public class FragmentPhotoEraserBindingImpl extends FragmentPhotoEraserBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  static {
    // The 25 is the size of the bindings array: slot 0 is the root, slot 1 is includeContainer,
    // slots 2 and 3 hold the included heads, and slots 4 to 24 come from sViewsWithIds.
    sIncludes = new ViewDataBinding.IncludedLayouts(25);
    // Layouts included under the view in slot 1 go to slots 2 and 3: include_pe_head becomes
    // bindings[2] and include_pe_controller_head becomes bindings[3].
    sIncludes.setIncludes(1, 
      new String[] {"include_pe_head", "include_pe_controller_head"},
      new int[] {2, 3},
      new int[] {R.layout.include_pe_head,
        R.layout.include_pe_controller_head});
  }
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.proxy_view, 4);
    sViewsWithIds.put(R.id.bottom_container, 5);
    sViewsWithIds.put(R.id.controller_list, 6);
    // The ad_container view fills slot 7, which the constructor passes on as adBanner.
    sViewsWithIds.put(R.id.ad_container, 7);
    sViewsWithIds.put(R.id.left_seekbar, 8);
    sViewsWithIds.put(R.id.right_seekbar, 9);
    sViewsWithIds.put(R.id.controller_layout, 10);
    sViewsWithIds.put(R.id.ctl_clone_stub, 11);
    sViewsWithIds.put(R.id.ctl_patch_stub, 12);
    sViewsWithIds.put(R.id.ctl_crop_stub, 13);
    sViewsWithIds.put(R.id.ctl_scene_filter_stub, 14);
    sViewsWithIds.put(R.id.ctl_effect_stub, 15);
    sViewsWithIds.put(R.id.ctl_mosaic_stub, 16);
    sViewsWithIds.put(R.id.ctl_restore_stub, 17);
    sViewsWithIds.put(R.id.ctl_blur_stub, 18);
    sViewsWithIds.put(R.id.ctl_delete_object_new_stub, 19);
    sViewsWithIds.put(R.id.ctl_quick_delete_stub, 20);
    sViewsWithIds.put(R.id.ctl_face_filter_stub, 21);
    sViewsWithIds.put(R.id.ctl_delete_text_stub, 22);
    sViewsWithIds.put(R.id.ctl_compose_stub, 23);
    sViewsWithIds.put(R.id.controller_ad, 24);
  }
  // views
  @NonNull
  public final ScaffoldLayout mboundView0;

  public FragmentPhotoEraserBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count here and the size given to IncludedLayouts are both 25; each must equal the
    // highest slot index plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
  }
  public FragmentPhotoEraserBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 2 is the number of local fields, matching ids 0 and 1 that onFieldChange handles.
    super(bindingComponent, root, 2
      , (com.belroro.ads.AdBannerView) bindings[7]
      , (android.widget.LinearLayout) bindings[5]
      , (com.belroro.ads.AdBannerView) bindings[24]
      , (com.ralbenex.photoeraser.databinding.IncludePeControllerHeadBinding) bindings[3]
      , (android.widget.LinearLayout) bindings[10]
      , (com.ralbenex.commont.adapter.navigation.ControllerNavigationView) bindings[6]
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[18])
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[11])
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[23])
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[13])
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[19])
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[22])
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[15])
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[21])
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[16])
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[12])
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[20])
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[17])
      , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[14])
      , (com.ralbenex.photoeraser.databinding.IncludePeHeadBinding) bindings[2]
      , (com.ralbenex.commont.widget.seekbar.VerticalSeekBar) bindings[8]
      , (com.ralbenex.commont.render.view.ProxyView) bindings[4]
      , (com.ralbenex.commont.widget.seekbar.VerticalSeekBar) bindings[9]
      , (FrameLayout) bindings[1]
      );
    // Registering controllerHead as a contained binding routes its rebind requests through this
    // binding.
    setContainedBinding(this.controllerHead);
    // Each proxy is given this binding as its container before its stub can inflate, so the
    // inflated layout is bound with this binding's component.
    this.ctlBlurStub.setContainingBinding(this);
    this.ctlCloneStub.setContainingBinding(this);
    this.ctlComposeStub.setContainingBinding(this);
    this.ctlCropStub.setContainingBinding(this);
    this.ctlDeleteObjectNewStub.setContainingBinding(this);
    this.ctlDeleteTextStub.setContainingBinding(this);
    this.ctlEffectStub.setContainingBinding(this);
    this.ctlFaceFilterStub.setContainingBinding(this);
    this.ctlMosaicStub.setContainingBinding(this);
    this.ctlPatchStub.setContainingBinding(this);
    this.ctlQuickDeleteStub.setContainingBinding(this);
    this.ctlRestoreStub.setContainingBinding(this);
    this.ctlSceneFilterStub.setContainingBinding(this);
    setContainedBinding(this.headBinding);
    this.mboundView0 = (com.ralbenex.commont.adapter.ScaffoldLayout) bindings[0];
    // Clearing the tags on the root and on includeContainer drops the layout markers used during
    // mapping; setRootTag then ties root to this binding.
    this.mboundView0.setTag(null);
    this.includeContainer.setTag(null);
    setRootTag(root);
    // This is called last, after every field is set, because it touches headBinding and
    // controllerHead.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x8 is a separate bit from the 0x1 and 0x2 that mark the included heads; any nonzero
        // value counts as pending.
        mDirtyFlags = 0x8L;
    }
    // Invalidating both heads here means a full rebind of this screen also refreshes the included
    // layouts.
    headBinding.invalidateAll();
    controllerHead.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // This binding's own flag is checked first, under the lock. Only when it is zero are the two
    // included bindings asked, and the result is true if either of them is dirty.
    if (headBinding.hasPendingBindings()) {
      return true;
    }
    if (controllerHead.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the fragment id is accepted; any other id leaves all state untouched and returns false.
    if (BR.fragment == variableId) {
      setFragment((com.ralbenex.photoeraser.fragmet.PhotoEraserFragment) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setFragment(@Nullable com.ralbenex.photoeraser.fragmet.PhotoEraserFragment Fragment) {
    // Only stores the value; no dirty bit is set here and no rebind is requested.
    this.mFragment = Fragment;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // Passing the owner on keeps both included heads on the same lifecycle as this binding.
    super.setLifecycleOwner(lifecycleOwner);
    headBinding.setLifecycleOwner(lifecycleOwner);
    controllerHead.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId 0 is headBinding and 1 is controllerHead; any other id returns false, which
    // means no rebind is needed.
    switch (localFieldId) {
      case 0 :
        return onChangeHead((com.ralbenex.photoeraser.databinding.IncludePeHeadBinding) object, fieldId);
      case 1 :
        return onChangeControllerHead((com.ralbenex.photoeraser.databinding.IncludePeControllerHeadBinding) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeHead(IncludePeHeadBinding Head, int fieldId) {
    // Only a change of the whole included binding, BR._all, sets bit 0x1; a change to a single
    // property returns false.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeControllerHead(IncludePeControllerHeadBinding ControllerHead, int fieldId) {
    // Same rule as onChangeHead, but with bit 0x2: for example, flags of 0x1 become 0x3 after a
    // whole-binding change here.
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
    synchronized(this) {
      // Flags are cleared first, so a change that arrives while the children rebind sets a fresh
      // bit and is not lost.
      mDirtyFlags = 0;
    }
    // The included bindings always run. A stub proxy returns null until its stub has inflated, so
    // stubs that were never shown are skipped.
    executeBindingsOn(headBinding);
    executeBindingsOn(controllerHead);
    if (ctlBlurStub.getBinding() != null) {
      executeBindingsOn(ctlBlurStub.getBinding());
    }
    if (ctlCloneStub.getBinding() != null) {
      executeBindingsOn(ctlCloneStub.getBinding());
    }
    if (ctlComposeStub.getBinding() != null) {
      executeBindingsOn(ctlComposeStub.getBinding());
    }
    if (ctlCropStub.getBinding() != null) {
      executeBindingsOn(ctlCropStub.getBinding());
    }
    if (ctlDeleteObjectNewStub.getBinding() != null) {
      executeBindingsOn(ctlDeleteObjectNewStub.getBinding());
    }
    if (ctlDeleteTextStub.getBinding() != null) {
      executeBindingsOn(ctlDeleteTextStub.getBinding());
    }
    if (ctlEffectStub.getBinding() != null) {
      executeBindingsOn(ctlEffectStub.getBinding());
    }
    if (ctlFaceFilterStub.getBinding() != null) {
      executeBindingsOn(ctlFaceFilterStub.getBinding());
    }
    if (ctlMosaicStub.getBinding() != null) {
      executeBindingsOn(ctlMosaicStub.getBinding());
    }
    if (ctlPatchStub.getBinding() != null) {
      executeBindingsOn(ctlPatchStub.getBinding());
    }
    if (ctlQuickDeleteStub.getBinding() != null) {
      executeBindingsOn(ctlQuickDeleteStub.getBinding());
    }
    if (ctlRestoreStub.getBinding() != null) {
      executeBindingsOn(ctlRestoreStub.getBinding());
    }
    if (ctlSceneFilterStub.getBinding() != null) {
      executeBindingsOn(ctlSceneFilterStub.getBinding());
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
