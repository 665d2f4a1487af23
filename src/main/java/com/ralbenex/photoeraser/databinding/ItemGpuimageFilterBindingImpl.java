/*
 * Finds the item_gpuimage_filter views by id, with the CardConstraintLayout root at slot 0, and
 * passes them to the abstract binding. A single dirty flag, read and written under the binding's
 * lock, marks whether a rebind is pending. Because the layout has no variables or observed fields,
 * executeBindings only clears it.
 */
package com.ralbenex.photoeraser.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.card.CardConstraintLayout;
import com.ralbenex.photoeraser.R;

public class ItemGpuimageFilterBindingImpl extends ItemGpuimageFilterBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  // view ids mapped to their index in the bindings array
  static {
    // Slot 0 is the root, so ids fill 1 to 6, which matches the count of 7 passed to mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.filter_image, 1);
    sViewsWithIds.put(R.id.filter_name, 2);
    sViewsWithIds.put(R.id.filter_empty_icon, 3);
    sViewsWithIds.put(R.id.filter_selected_icon, 4);
    sViewsWithIds.put(R.id.filter_selected_no_bar_icon, 5);
    sViewsWithIds.put(R.id.vip_tag, 6);
  }

  // views
  @NonNull
  public final CardConstraintLayout mboundView0;

  public ItemGpuimageFilterBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings looks up each listed id under root and fills the array. No included layouts are
    // listed.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  public ItemGpuimageFilterBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The casts follow parameter order. emptyIcon reads bindings[3] (filter_empty_icon), while
    // filterImage and filterName read slots 1 and 2.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[3]
        , (com.ralbenex.commont.widget.RoundImageView) bindings[1]
        , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[2]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.ImageView) bindings[6]
        );
    this.mboundView0 = (com.ralbenex.commont.widget.card.CardConstraintLayout) bindings[0];
    // Clears the root's plain tag, and setRootTag then attaches this binding to the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces the all-ones start value with 0x1, then asks for a rebind. executeBindings will
        // drop it to 0.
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
    // The layout has no variables, so any id is answered with true and the value is dropped.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, so field changes never make this binding dirty.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // The pass only clears the flag, so hasPendingBindings returns false afterwards.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
