/*
 * Concrete binding for fragment_video_save. It maps the root and eleven id-tagged views into a
 * twelve-slot array and passes them to the parent constructor. Nothing is bound from data, so a
 * single dirty bit records whether a rebind is pending, and executeBindings only clears it.
 */
package com.telsatec.video.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.RoundImageView;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.telsatec.video.R;

public class FragmentVideoSaveBindingImpl extends FragmentVideoSaveBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Each id maps to a slot in the bindings array. Slot 0 is kept for the root, so the 11 ids
    // plus the root give the 12 passed to mapBindings.
    sViewsWithIds.put(R.id.title, 1);
    sViewsWithIds.put(R.id.save_image, 2);
    // The view with id iv_back is the one stored as backButton.
    sViewsWithIds.put(R.id.iv_back, 3);
    sViewsWithIds.put(R.id.aft_format, 4);
    sViewsWithIds.put(R.id.tv_format, 5);
    sViewsWithIds.put(R.id.aft_size, 6);
    sViewsWithIds.put(R.id.tv_size, 7);
    sViewsWithIds.put(R.id.iv_save, 8);
    sViewsWithIds.put(R.id.tv_save, 9);
    sViewsWithIds.put(R.id.iv_more, 10);
    sViewsWithIds.put(R.id.tv_more, 11);
  }
  @NonNull
  public final ConstraintLayout mboundView0;

  public FragmentVideoSaveBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  public FragmentVideoSaveBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 means no observable fields are tracked. Each slot is cast to the type the parent
    // expects, for example slot 3 to SuperTextView for backButton.
    super(bindingComponent, root, 0
      , (AutoFitTextView) bindings[4]
      , (AutoFitTextView) bindings[6]
      , (SuperTextView) bindings[3]
      , (AppCompatImageView) bindings[10]
      , (AppCompatImageView) bindings[8]
      , (RoundImageView) bindings[2]
      , (TextView) bindings[1]
      , (TextView) bindings[5]
      , (TextView) bindings[11]
      , (TextView) bindings[9]
      , (TextView) bindings[7]
      );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Field initializers have already run, so invalidateAll turns the all-ones start value into
    // 0x1 and schedules one rebind.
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
    // Stores nothing and returns true for any variableId.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so no change is reported here.
    return false;
  }

  @Override
  public void executeBindings() {
    // Clearing the flag is the only work done, and it makes hasPendingBindings return false.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag: 0x1L marks a full rebind
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
