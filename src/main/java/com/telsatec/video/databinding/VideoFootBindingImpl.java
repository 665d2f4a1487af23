/*
 * Concrete binding for video_foot. At construction it maps the inflated tree into a seven-slot
 * array, hands six slots to the parent's button fields and keeps slot 0 as the root
 * ConstraintLayout. The layout has no variables or observed fields, so binding work only toggles
 * mDirtyFlags: invalidateAll sets it and schedules a rebind, executeBindings clears it, and
 * hasPendingBindings reads it.
 */
package com.telsatec.video.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telsatec.video.R;

public class VideoFootBindingImpl extends VideoFootBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Each view id maps to its slot in the bindings array, and slot 0 is kept for the root, which
    // is why mapBindings is asked for 7 slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.stv_erase, 1);
    sViewsWithIds.put(R.id.stv_crop, 2);
    sViewsWithIds.put(R.id.stv_text, 3);
    sViewsWithIds.put(R.id.stv_filter, 4);
    sViewsWithIds.put(R.id.stv_sound, 5);
    sViewsWithIds.put(R.id.stv_time, 6);
  }
  // views
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public VideoFootBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  public VideoFootBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots follow the numbers in sViewsWithIds, not argument order: stv_crop is slot 2 and
    // becomes cropButton, and stv_erase is slot 1 and becomes eraseButton.
    super(bindingComponent, root, 0
        , (com.ralbenex.commont.widget.SuperTextView) bindings[2]
        , (com.ralbenex.commont.widget.SuperTextView) bindings[1]
        , (com.ralbenex.commont.widget.SuperTextView) bindings[4]
        , (com.ralbenex.commont.widget.SuperTextView) bindings[5]
        , (com.ralbenex.commont.widget.SuperTextView) bindings[3]
        , (com.ralbenex.commont.widget.SuperTextView) bindings[6]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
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
        // The flag starts as all ones and becomes 0x1 after the constructor's invalidateAll, so
        // this stays true until executeBindings sets it to 0.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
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
