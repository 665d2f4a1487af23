/*
 * Finds the guide_page_1 views by id and gives them to GuidePage1Binding. The public two-argument
 * constructor has mapBindings fill an array using sViewsWithIds. The array constructor casts each
 * slot to its view type, keeps slot 0 as the root ConstraintLayout, then marks the binding dirty.
 * The layout has no variables or observed fields, so the dirty flag only records whether
 * executeBindings has run since the last invalidation.
 */
package com.ralbenex.telsatec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.telsatec.R;

public class GuidePage1BindingImpl extends GuidePage1Binding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    // Maps each view id to its slot in the bindings array; ids take slots 1 to 11 and slot 0 holds
    // the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.mask, 1);
    sViewsWithIds.put(R.id.tv_skip, 2);
    sViewsWithIds.put(R.id.title, 3);
    sViewsWithIds.put(R.id.tag_1, 4);
    sViewsWithIds.put(R.id.content_1, 5);
    sViewsWithIds.put(R.id.tag_2, 6);
    sViewsWithIds.put(R.id.content_2, 7);
    sViewsWithIds.put(R.id.tag_3, 8);
    sViewsWithIds.put(R.id.content_3, 9);
    sViewsWithIds.put(R.id.guide_next, 10);
    sViewsWithIds.put(R.id.guide_cover, 11);
  }

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  /**
   * Any non-zero value means bindings are pending; the constructor's invalidateAll call sets it to
   * 1.
   */
  public long dirtyFlags = -1;
  public GuidePage1BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 12 slots are the root slot plus the 11 ids in sViewsWithIds; fewer would leave no room for
    // index 11.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  public GuidePage1BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Indices follow sViewsWithIds: bindings[1] from R.id.mask becomes guideMask and bindings[2]
    // from R.id.tv_skip becomes skipText.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[9]
        , (com.ralbenex.telsatec.guide.GuideCoverView) bindings[11]
        , (com.ralbenex.commont.widget.card.CardTextView) bindings[10]
        , (com.ralbenex.telsatec.guide.GuideMask) bindings[1]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[3]
        , (com.ralbenex.commont.widget.card.CardTextView) bindings[2]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The root's tag is cleared, then setRootTag records this binding on the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Written under the instance lock, which hasPendingBindings and executeBindings also use to
    // read and reset the flag.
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
    // No field is observed, so a change never requests a rebind.
    return false;
  }

  @Override
  public void executeBindings() {
    // Only resets the flag, after which hasPendingBindings returns false; no view is updated.
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
}
