/*
 * Concrete binding for the newer open-member layout. A static id table assigns views to slots 2 to
 * 16 of a 17-entry array, and slots 0 and 1 come from tagged views. The constructor casts each
 * slot into the parent's fields and schedules a first bind. The bit mask mDirtyFlags records
 * listener changes (0x1) and full refreshes (0x2), and executeBindings consumes it to attach the
 * shared listener to cardImage, the only view it wires.
 */
package com.ralbenex.usercenter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.usercenter.R;

import unnamed.BR;

/**
 * 开通会员页面 databinding 文件 new
 */
public class FragmentOpenVipNewBindingImpl extends FragmentOpenVipNewBinding  {

  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final android.util.SparseIntArray sViewsWithIds;
  static {
    // No included layouts, so mapBindings has no nested bindings to create.
    sIncludes = null;
    // Slots 0 (root) and 1 (cardImage) are absent here because they are found by tag. Every other
    // view is found by id.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.tv_user_state, 2);
    sViewsWithIds.put(R.id.banner_vip_top, 3);
    sViewsWithIds.put(R.id.textView9, 4);
    sViewsWithIds.put(R.id.tv_loading, 5);
    sViewsWithIds.put(R.id.rv_home_vip_items, 6);
    sViewsWithIds.put(R.id.btn_pay, 7);
    sViewsWithIds.put(R.id.textView11, 8);
    sViewsWithIds.put(R.id.subscriptionCheckbox, 9);
    sViewsWithIds.put(R.id.subscriptionInstructions, 10);
    sViewsWithIds.put(R.id.textView10, 11);
    sViewsWithIds.put(R.id.tv_user_agreement, 12);
    sViewsWithIds.put(R.id.tv_user_privacy, 13);
    sViewsWithIds.put(R.id.textView12, 14);
    sViewsWithIds.put(R.id.tv_member_service_agreement, 15);
    sViewsWithIds.put(R.id.tv_unbind_info, 16);
  }
  // views
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

  public FragmentOpenVipNewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 17 must match the highest slot plus one, since slot 16 is the last id mapped above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  public FragmentOpenVipNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 observed fields, which is why onFieldChange below has no cases. Each cast must match the
    // view type in the layout at that slot, or construction fails.
    super(bindingComponent, root, 0
        , (com.ralbenex.commont.widget.banner2.Banner) bindings[3]
        , (com.ralbenex.commont.widget.card.CardImageView) bindings[1]
        , (android.widget.TextView) bindings[7]
        , (androidx.recyclerview.widget.RecyclerView) bindings[6]
        , (android.widget.CheckBox) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[15]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[2]
        );
    // Only the tagged views, cardImage and the root, have their tag cleared.
    this.cardImage.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // The field initializer has already set all bits, and this call narrows the mask to the
    // refresh bit 0x2.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
            // Bit 0x2 is the full-refresh bit. It stays set until executeBindings takes it.
            mDirtyFlags = 2L;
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
    // Only BR.clickListener is accepted. Any other id returns false.
    if (BR.clickListener == variableId) {
      setClickListener((android.view.View.OnClickListener) variable);
    }
    else {
      variableSet = false;
    }
            return variableSet;
  }

  @Override
  public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
    this.mClickListener = ClickListener;
    synchronized(this) {
      // Bit 0x1 marks the listener as changed.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.clickListener);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed fields, so no field change ever asks for a rebind.
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  @SuppressWarnings("unchecked")
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copies and clears the mask under the lock, so that bits set by a concurrent setter survive
      // for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    android.view.View.OnClickListener clickListener = mClickListener;
    // 0x3 covers the listener bit and the refresh bit. Example: the first pass has mask 0x2, 0x2 &
    // 0x3 = 2, so cardImage gets the current listener, even if that listener is null.
    if ((dirtyFlags & 0x3L) != 0) {
      this.cardImage.setOnClickListener(clickListener);
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): clickListener
      flag 1 (0x2L): null
  flag mapping end*/
}
