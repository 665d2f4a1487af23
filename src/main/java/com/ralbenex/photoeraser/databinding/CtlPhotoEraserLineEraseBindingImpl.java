/*
 * Concrete binding for ctl_photo_eraser_line_erase. The constructor has mapBindings sort the view
 * tree into an array, hands the two ComposeViews to the base class and keeps the ConstraintLayout
 * root. One dirty-flag word, read and written under the instance lock, records whether a rebind is
 * pending. invalidateAll sets it and schedules a rebind, and executeBindings only clears it.
 */
package com.ralbenex.photoeraser.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.photoeraser.R;

public class CtlPhotoEraserLineEraseBindingImpl extends CtlPhotoEraserLineEraseBinding {

  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final android.util.SparseIntArray sViewsWithIds;
  static {
    // The slot numbers here decide which array positions the constructor reads: go lands in slot 1
    // and composeView in slot 2, while slot 0 is the root.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.go, 1);
    sViewsWithIds.put(R.id.composeView, 2);
  }
  // views
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public CtlPhotoEraserLineEraseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // A size of 3 covers the root plus the two views that have ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  public CtlPhotoEraserLineEraseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The order is crossed: bindings[2] is composeView and bindings[1] is the go view, as the
    // table above maps them.
    super(bindingComponent, root, 0
      , (androidx.compose.ui.platform.ComposeView) bindings[2]
      , (androidx.compose.ui.platform.ComposeView) bindings[1]
      );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The root's tag is cleared once mapping is done, and setRootTag then stores this binding on
    // root.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // This runs after the field initializer has set every flag bit, so the flags end at 1 and a
    // rebind is requested.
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
    // Returns true for any id and keeps neither the id nor the value.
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
      // Only resets the flags; no view property is written.
      mDirtyFlags = 0;
    }
  }

  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
