/*
 * Concrete binding for ctl_photo_eraser_patch with a ConstraintLayout root. mapBindings fills a
 * four-slot array from the id table, and the constructor sends three views to the base class,
 * keeps the root, tags it and requests a first rebind. A dirty-flag word guarded by the instance
 * lock marks a pending rebind; invalidateAll sets it and executeBindings clears it.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.photoeraser.R;

public class CtlPhotoEraserPatchBindingImpl extends CtlPhotoEraserPatchBinding {

  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final android.util.SparseIntArray sViewsWithIds;
  static {
    // tsc_size goes to slot 1, line to slot 2 and iv_go to slot 3, while slot 0 is the root.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.tsc_size, 1);
    sViewsWithIds.put(R.id.line, 2);
    sViewsWithIds.put(R.id.iv_go, 3);
  }
  // views
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public CtlPhotoEraserPatchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // A size of 4 covers the root plus the three views that have ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  public CtlPhotoEraserPatchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The slots are read in reverse: bindings[3] is ivGo, bindings[2] is line and bindings[1] is
    // tscSize, as the table maps them.
    super(bindingComponent, root, 0
      , (android.widget.ImageView) bindings[3]
      , (android.view.View) bindings[2]
      , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[1]
      );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // After the mapping tag on the root is cleared, setRootTag stores this binding on root.
    setRootTag(root);
    // The flags were all ones from the field initializer; this sets them to 1 and schedules a
    // rebind.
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
    // Returns true for every id and keeps nothing.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    // Only resets the flags; no view receives a value.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
