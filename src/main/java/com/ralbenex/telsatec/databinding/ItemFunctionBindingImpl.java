/*
 * Finds the two item_function views by id and gives them to ItemFunctionBinding. mapBindings fills
 * a three-slot array from sViewsWithIds, then the constructor casts the slots, keeps slot 0 as the
 * root ConstraintLayout, records the binding on the root and marks it dirty. No variables or
 * observed fields exist, so the dirty flag only says whether executeBindings has run.
 */
package com.ralbenex.telsatec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.telsatec.R;

public class ItemFunctionBindingImpl extends ItemFunctionBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    // R.id.stv_item_view takes slot 1 and R.id.fl_new_function slot 2; slot 0 holds the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.stv_item_view, 1);
    sViewsWithIds.put(R.id.fl_new_function, 2);
  }

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  /**
   * Non-zero means pending; the constructor's invalidateAll sets 1.
   */
  public long dirtyFlags = -1;
  public ItemFunctionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 3 slots: the root plus the two ids in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  public ItemFunctionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // bindings[2] is passed first because ItemFunctionBinding's constructor takes flNewFunction
    // before stvItemView.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[2]
        , (com.ralbenex.commont.widget.SuperTextView) bindings[1]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The root's tag is cleared, then setRootTag records this binding on the root.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Shares its lock with hasPendingBindings and executeBindings.
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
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
    // Nothing is observed, so no rebind is requested.
    return false;
  }

  @Override
  public void executeBindings() {
    // Clears the pending state without touching any view.
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
}
