/*
 * Concrete binding for ctl_photo_eraser_quick_delete, where the root view is the slider itself.
 * mapBindings fills a one-slot array without an id table. The constructor clears the slider's tag,
 * stores this binding on the root and requests a first rebind. A dirty-flag word guarded by the
 * instance lock marks a pending rebind until executeBindings clears it.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CtlPhotoEraserQuickDeleteBindingImpl extends CtlPhotoEraserQuickDeleteBinding {

  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * No table is needed because the only bound view is the root, which is always slot 0.
   */
  @Nullable
  public static final android.util.SparseIntArray sViewsWithIds = null;

  public CtlPhotoEraserQuickDeleteBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  public CtlPhotoEraserQuickDeleteBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // bindings[0] is the root, so the slider field and the root refer to the same view.
    super(bindingComponent, root, 0
      , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[0]
      );
    this.slider.setTag(null);
    setRootTag(root);
    // This replaces the all-ones initial flags with 1 and schedules a rebind.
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
    // Accepts any id by returning true and stores nothing.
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
