/*
 * Finds the six head icons and the ScaffoldStatusLayout root of include_pe_controller_head by id
 * and passes the icons to the abstract binding. It also tracks one dirty flag. The layout has no
 * variables or observed fields, so a rebind only clears that flag. invalidateAll,
 * hasPendingBindings and executeBindings all read or write mDirtyFlags under the binding's own
 * lock.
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

public class IncludePeControllerHeadBindingImpl extends IncludePeControllerHeadBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  // view ids mapped to their index in the bindings array
  static {
    // Index 0 is kept for the root view, so the ids take 1 to 6 and mapBindings needs an array of
    // 7.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_cancel, 1);
    sViewsWithIds.put(R.id.iv_ctl_undo, 2);
    sViewsWithIds.put(R.id.iv_ctl_redo, 3);
    sViewsWithIds.put(R.id.iv_question_mark, 4);
    sViewsWithIds.put(R.id.iv_ctl_compared, 5);
    sViewsWithIds.put(R.id.iv_submit, 6);
  }

  // views
  @NonNull
  public final ScaffoldStatusLayout mboundView0;

  public IncludePeControllerHeadBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the tree under root and puts each view with a listed id at its index.
    // sIncludes is null because this layout includes no other layouts.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  public IncludePeControllerHeadBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the parent constructor's order, not the index order. For example,
    // comparedIcon takes bindings[5] (iv_ctl_compared) and undoIcon takes bindings[2]
    // (iv_ctl_undo).
    super(bindingComponent, root, 0
        , (com.ralbenex.commont.widget.card.CardImageView) bindings[1]
        , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[5]
        , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[3]
        , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[2]
        , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[4]
        , (com.ralbenex.commont.widget.card.CardImageView) bindings[6]
        );
    this.mboundView0 = (com.ralbenex.commont.adapter.ScaffoldStatusLayout) bindings[0];
    // The root's plain tag is cleared before setRootTag records this binding on the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The all-ones start value is replaced here during construction. Trace: all ones, then
        // 0x1, then 0 once executeBindings runs.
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
    // The layout declares no variables, so any id gets true and the value is not kept.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // There are no observable fields, so no change ever marks this binding dirty.
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      // There are no expressions to evaluate, so a pass only clears the flag, after which
      // hasPendingBindings returns false.
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
