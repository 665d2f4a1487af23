/*
 * Concrete binding for ctl_photo_eraser_mosaic with a LinearLayout root. mapBindings fills a
 * three-slot array from the id table, and the constructor passes the sliders to the base class,
 * tags the root and requests a first rebind. A dirty-flag word guarded by the instance lock marks
 * a pending rebind until executeBindings clears it.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.photoeraser.R;

public class CtlPhotoEraserMosaicBindingImpl extends CtlPhotoEraserMosaicBinding {

  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final android.util.SparseIntArray sViewsWithIds;
  static {
    // Slot 0 holds the root, tsc_level goes to slot 1 and tsc_size to slot 2.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.tsc_level, 1);
    sViewsWithIds.put(R.id.tsc_size, 2);
  }
  // views
  @NonNull
  public final android.widget.LinearLayout rootLayout;

  public CtlPhotoEraserMosaicBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // A size of 3 covers the root plus the two sliders that have ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  public CtlPhotoEraserMosaicBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The order is direct: bindings[1] becomes tscLevel and bindings[2] becomes tscSize.
    super(bindingComponent, root, 0
      , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[1]
      , (com.ralbenex.commont.widget.slider.TextSliderCompat) bindings[2]
      );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    // After the mapping tag on the root is cleared, setRootTag stores this binding on the root
    // view.
    setRootTag(root);
    // The field initializer has already set every bit, so this leaves the flags at 1 and schedules
    // a rebind.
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
      // The flags stay non-zero from construction until executeBindings runs.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Accepts any variable id by returning true and stores nothing.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    // Clearing the flags is the whole rebind; no view values change.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }

  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
