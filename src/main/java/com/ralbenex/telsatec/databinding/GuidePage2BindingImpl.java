/*
 * Finds the guide_page_2 views by id and gives them to GuidePage2Binding. mapBindings fills an
 * array from sViewsWithIds, and the array constructor casts each slot, keeps slot 0 as the root
 * ConstraintLayout, stores the binding on the root and marks it dirty. No variables or observed
 * fields exist, so the dirty flag only says whether executeBindings has run since the last
 * invalidation, and executing changes no view.
 */
package com.ralbenex.telsatec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.telsatec.R;

public class GuidePage2BindingImpl extends GuidePage2Binding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    // Ids take slots 1 to 16 of the bindings array; slot 0 holds the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.mask, 1);
    sViewsWithIds.put(R.id.back, 2);
    sViewsWithIds.put(R.id.title, 3);
    sViewsWithIds.put(R.id.message1, 4);
    sViewsWithIds.put(R.id.message2, 5);
    sViewsWithIds.put(R.id.tag_1, 6);
    sViewsWithIds.put(R.id.content_1, 7);
    sViewsWithIds.put(R.id.tag_2, 8);
    sViewsWithIds.put(R.id.content_2, 9);
    sViewsWithIds.put(R.id.tag_3, 10);
    sViewsWithIds.put(R.id.content_3, 11);
    sViewsWithIds.put(R.id.tag_4, 12);
    sViewsWithIds.put(R.id.tag_5, 13);
    sViewsWithIds.put(R.id.tag_6, 14);
    sViewsWithIds.put(R.id.tag_7, 15);
    sViewsWithIds.put(R.id.guide_enter, 16);
  }

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  /**
   * Non-zero means pending; the constructor's invalidateAll turns it into 1.
   */
  public long dirtyFlags = -1;
  public GuidePage2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 17 slots cover the root plus the 16 ids in sViewsWithIds, so the highest slot is 16.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  public GuidePage2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots follow sViewsWithIds, for example bindings[2] from R.id.back becomes back and
    // bindings[16] from R.id.guide_enter becomes guideEnter. The casts must match each view's
    // class in the layout.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[2]
        , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[7]
        , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[9]
        , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[11]
        , (com.ralbenex.commont.widget.card.CardTextView) bindings[16]
        , (com.ralbenex.telsatec.guide.GuideMask) bindings[1]
        , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[4]
        , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[12]
        , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[13]
        , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[14]
        , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[15]
        , (android.widget.TextView) bindings[3]
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The root's tag is cleared, then setRootTag records this binding on the root.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Same lock as hasPendingBindings and executeBindings, so the three methods see one value.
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
    // No observed fields, so no change ever asks for a rebind.
    return false;
  }

  @Override
  public void executeBindings() {
    // Clears the pending state; nothing is bound, so no view changes.
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
}
