/*
 * Maps the six icon ids of include_pe_head to slots 1 to 6 and the ScaffoldStatusLayout root to
 * slot 0, then passes the icons to the abstract binding in its parameter order. One dirty flag,
 * guarded by the binding's lock, is set by invalidateAll, checked by hasPendingBindings and
 * cleared by executeBindings. With no variables or observed fields, a rebind has nothing to
 * update.
 */
package com.ralbenex.photoeraser.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.adapter.ScaffoldStatusLayout;
import com.ralbenex.photoeraser.R;

public class IncludePeHeadBindingImpl extends IncludePeHeadBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  // view ids mapped to their index in the bindings array
  static {
    // Slot numbers must stay below the array size of 7 given to mapBindings. A new id here means
    // raising that count.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_back, 1);
    sViewsWithIds.put(R.id.iv_undo, 2);
    sViewsWithIds.put(R.id.iv_redo, 3);
    sViewsWithIds.put(R.id.iv_reset, 4);
    sViewsWithIds.put(R.id.iv_compared, 5);
    sViewsWithIds.put(R.id.iv_save, 6);
  }

  // views
  @NonNull
  public final ScaffoldStatusLayout mboundView0;

  public IncludePeHeadBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings fills an array of 7 from the view tree, and the second constructor then reads
    // it.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  public IncludePeHeadBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Index order and parameter order differ. resetIcon reads bindings[4] (iv_reset), and
    // undoIcon, the last parameter, reads bindings[2] (iv_undo).
    super(bindingComponent, root, 0
        , (com.ralbenex.commont.widget.card.CardImageView) bindings[1]
        , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[5]
        , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[3]
        , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[4]
        , (com.ralbenex.commont.widget.card.CardImageView) bindings[6]
        , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[2]
        );
    this.mboundView0 = (com.ralbenex.commont.adapter.ScaffoldStatusLayout) bindings[0];
    // The plain tag is cleared on the root, and setRootTag then ties this binding to the root
    // view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the flag to 0x1 and schedules a rebind, so one executeBindings pass follows
    // construction.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // A flag of 0x1 means pending. It drops to 0 only in executeBindings.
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
    // No variable is declared for this layout: true comes back for every id and nothing is stored.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing here is observed, so no field change causes a rebind.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // Clearing the flag is the whole pass. After it, hasPendingBindings returns false until
      // invalidateAll runs again.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
