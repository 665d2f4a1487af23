/*
 * Concrete binding for the open-member layout. A static table gives each view a slot in an array
 * of 23 entries. The constructor receives that filled array, passes the views to the abstract
 * parent, and registers the included banner binding as observed field 0. State is tracked in the
 * bit mask mDirtyFlags. setClickListener and banner changes set bits, invalidateAll sets the
 * full-refresh bit, and executeBindings takes and clears the mask under a lock, applies the
 * listener when needed, and then runs the banner binding.
 */
package com.ralbenex.usercenter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.ralbenex.usercenter.R;

import unnamed.BR;

/**
 * 开通会员页面 databinding 文件
 */
public class FragmentOpenVipBindingImpl extends FragmentOpenVipBinding  {

  /**
   * Tells mapBindings which container hosts an included layout and which array slot its binding
   * gets.
   */
  @Nullable
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final android.util.SparseIntArray sViewsWithIds;
  static {
    // 23 is the size of the bindings array, and it must match the count passed to mapBindings in
    // the constructor below. setIncludes(1, ...) says that the view in slot 1, contentLayout,
    // hosts include_banner_vip, whose binding is stored in slot 9.
    sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(23);
    sIncludes.setIncludes(1, 
            new String[] {"include_banner_vip"},
            new int[] {9},
            new int[] {R.layout.include_banner_vip});
    // Maps view ids to array slots 10 to 22. Slots 0 to 8 have no entry here, so mapBindings fills
    // them from tagged views, and slot 9 is the included binding.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.nestedScrollView2, 10);
    sViewsWithIds.put(R.id.tv_title1, 11);
    sViewsWithIds.put(R.id.tv_title2, 12);
    sViewsWithIds.put(R.id.rl_vip_item_recycler, 13);
    sViewsWithIds.put(R.id.vip_item_recycler, 14);
    sViewsWithIds.put(R.id.id_content, 15);
    sViewsWithIds.put(R.id.ll_pay_way, 16);
    sViewsWithIds.put(R.id.rb_ali, 17);
    sViewsWithIds.put(R.id.rb_wx, 18);
    sViewsWithIds.put(R.id.ll_xm_pay, 19);
    sViewsWithIds.put(R.id.tv_pay_note, 20);
    sViewsWithIds.put(R.id.tv_pay_tag, 21);
    sViewsWithIds.put(R.id.tv_pay_price, 22);
  }
  // views
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;

  public FragmentOpenVipBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Walks the inflated tree once to fill a 23-entry array, then delegates to the array
    // constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
  }
  public FragmentOpenVipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the count of observed fields, and slot 0 of it is the banner include. Each argument
    // is cast from the array slot mapDindings filled for it, so a slot number that does not match
    // the layout fails with a ClassCastException at construction.
    super(bindingComponent, root, 1
        , (com.allen.library.SuperButton) bindings[5]
        , (com.ralbenex.commont.widget.card.CardImageView) bindings[2]
        , (com.ralbenex.commont.widget.SuperTextView) bindings[6]
        , (android.widget.FrameLayout) bindings[15]
        , (com.ralbenex.usercenter.databinding.IncludeBannerVipBinding) bindings[9]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.LinearLayout) bindings[8]
        , (android.widget.LinearLayout) bindings[16]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.LinearLayout) bindings[19]
        , (androidx.core.widget.NestedScrollView) bindings[10]
        , (android.widget.CheckBox) bindings[17]
        , (android.widget.CheckBox) bindings[18]
        , (android.widget.LinearLayout) bindings[13]
        , (com.ralbenex.commont.widget.SuperTextView) bindings[20]
        , (com.ralbenex.commont.widget.SuperTextView) bindings[22]
        , (com.ralbenex.commont.widget.SuperTextView) bindings[21]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[12]
        , (androidx.recyclerview.widget.RecyclerView) bindings[14]
        );
    // Clears the tag each view carried so mapBindings could find it. Only views taken from tagged
    // slots (0 to 8) are cleared this way.
    this.payButton.setTag(null);
    this.cardImage.setTag(null);
    this.vipSuperText.setTag(null);
    // Registers the included binding with this one, so it takes part in rebinds driven from the
    // parent.
    setContainedBinding(this.bannerVip);
    this.monthLayout.setTag(null);
    this.quarterLayout.setTag(null);
    this.lifetimeLayout.setTag(null);
    this.wechatPayLayout.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.contentLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
    this.contentLayout.setTag(null);
    // Marks the root so that a later bind on the same view can find this binding.
    setRootTag(root);
    // Schedules the first full bind. It replaces the all-ones initial mask with just the refresh
    // bit.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
            // Bit 0x4 is the full-refresh bit. The include is invalidated as well, so both bind on
            // the next pass.
            mDirtyFlags = 4L;
    }
    bannerVip.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the included binding also counts, so this returns true when either binding
    // is dirty.
    if (bannerVip.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.clickListener is accepted. Any other id returns false and changes nothing.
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
      // Bit 0x2 marks the listener as changed. Example: after this call the mask is 0x2, and 0x2 &
      // 0x6 is non-zero, so the next executeBindings reassigns the listener.
      mDirtyFlags |= 0x2L;
    }
    // Notifies observers of the clickListener property, which is the field marked @Bindable in the
    // parent.
    notifyPropertyChanged(BR.clickListener);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Local field 0 is the banner include. Returning true tells the base class that the change
        // needs a rebind.
        return onChangeBannerVip((com.ralbenex.usercenter.databinding.IncludeBannerVipBinding) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeBannerVip(com.ralbenex.usercenter.databinding.IncludeBannerVipBinding BannerVip, int fieldId) {
    // Only a change to the include's BR.banner property sets bit 0x1. Other property ids are
    // ignored and return false.
    if (fieldId == BR.banner) {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Forwards the owner so that the included binding can observe lifecycle-aware data under the
    // same owner.
    bannerVip.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The mask is copied and reset in one locked step, so a setter that runs during this pass
      // sets new bits for the next pass instead of losing them.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    android.view.View.OnClickListener clickListener = mClickListener;
    // 0x6 is the listener bit plus the refresh bit. Example: a banner-only change leaves the mask
    // at 0x1, and 0x1 & 0x6 = 0, so the listeners are left as they are.
    if ((dirtyFlags & 0x6L) != 0) {
      this.payButton.setOnClickListener(clickListener);
      this.cardImage.setOnClickListener(clickListener);
      this.vipSuperText.setOnClickListener(clickListener);
      this.monthLayout.setOnClickListener(clickListener);
      this.quarterLayout.setOnClickListener(clickListener);
      this.lifetimeLayout.setOnClickListener(clickListener);
      this.wechatPayLayout.setOnClickListener(clickListener);
    }
    // Runs on every pass whatever the mask, so the included banner binding always gets its chance
    // to apply its own pending changes.
    executeBindingsOn(bannerVip);
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): bannerVip
      flag 1 (0x2L): clickListener
      flag 2 (0x4L): null
  flag mapping end*/
}
