/*
 * Concrete binding for dialog_first_tip that finds the root ConstraintLayout, the mask and the tip
 * in one mapping pass and tracks a dirty flag. The layout binds no variables, so executeBindings
 * only clears that flag. The constructor calls invalidateAll, which marks the binding dirty and
 * asks the library to schedule a rebind.
 */
package com.ralbenex.photoeraser.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.photoeraser.R;

public class DialogFirstTipBindingImpl extends DialogFirstTipBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.mask, 1);
    sViewsWithIds.put(R.id.tip, 2);
  }
  // views
  @NonNull
  public final ConstraintLayout mboundView0;

  public DialogFirstTipBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The count 3 sizes that array for the root plus the two views mapped by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  public DialogFirstTipBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (com.ralbenex.photoeraser.controller.deleteobject.tip.MaskView) bindings[1]
      , (android.widget.TextView) bindings[2]
      );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Nulling the root's tag removes the layout marker used while mapping. setRootTag then
    // attaches this binding to root, so a later bind on the same view can find it.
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
