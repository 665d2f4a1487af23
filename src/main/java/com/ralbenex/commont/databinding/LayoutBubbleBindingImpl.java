/*
 * Concrete binding for the bubble layout: it maps the root LinearLayout, the badge tag and the
 * close button, passes the latter two up, and keeps a dirty flag. No variables or fields are
 * observed, so a rebind only clears the flag that invalidateAll sets.
 */
package com.ralbenex.commont.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;

public class LayoutBubbleBindingImpl extends LayoutBubbleBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.badge_tag, 1);
    // With ids at slots 1 and 2, mapBindings is asked for 3 slots, and slot 0 is the root.
    sViewsWithIds.put(R.id.close, 2);
  }
  @NonNull
  public final android.widget.LinearLayout mboundView0;

  public LayoutBubbleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  public LayoutBubbleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // No local fields are observed, which matches onFieldChange returning false.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[1]
        , (android.widget.ImageView) bindings[2]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Before this runs, mDirtyFlags holds all ones from its initializer, which is also nonzero, so
    // hasPendingBindings is true from the start.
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
