/*
 * Concrete binding for ctl_photo_eraser_recover, where the slider is the root view. mapBindings
 * fills one slot, and the constructor passes that slot to the base class, clears its tag, stores
 * this binding on the root and requests a rebind. A dirty-flag word guarded by the instance lock
 * marks a pending rebind; executeBindings only clears it.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CtlPhotoEraserRecoverBindingImpl extends CtlPhotoEraserRecoverBinding {

  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * No id table is needed, because the single bound view is the root in slot 0.
   */
  @Nullable
  public static final android.util.SparseIntArray sViewsWithIds = null;

  public CtlPhotoEraserRecoverBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  public CtlPhotoEraserRecoverBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The root in bindings[0] becomes the slider field, so both refer to the same view.
    super(bindingComponent, root, 0
      , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[0]
      );
    this.slider.setTag(null);
    setRootTag(root);
    // This sets the all-ones initial flags to 1 and schedules a rebind.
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
    // Returns true for any id and keeps nothing.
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

  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
