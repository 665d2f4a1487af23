/*
 * Concrete binding for erase_drawer_left_layout that finds the root ConstraintLayout, the list and
 * the switch, and keeps a single dirty flag. It has no variables or observed fields, so a rebind
 * only resets that flag. The constructor marks the binding dirty through invalidateAll, so a first
 * rebind is scheduled.
 */
package com.ralbenex.photoeraser.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.photoeraser.R;

public class EraseDrawerLeftLayoutBindingImpl extends EraseDrawerLeftLayoutBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The view with id effect_list lands in slot 1 and is passed on as the recyclerView field;
    // effect_switch lands in slot 2 and becomes effectSwitch.
    sViewsWithIds.put(R.id.effect_list, 1);
    sViewsWithIds.put(R.id.effect_switch, 2);
  }
  // views
  @NonNull
  public final ConstraintLayout mboundView0;

  public EraseDrawerLeftLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  public EraseDrawerLeftLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (androidx.recyclerview.widget.RecyclerView) bindings[1]
      , (ImageView) bindings[2]
      );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Nulling the root tag removes the marker used while mapping. setRootTag then ties root to
    // this binding for later bind calls.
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
    // Nothing is bound here. Clearing the flag under the lock makes hasPendingBindings report
    // false until invalidateAll runs again.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
