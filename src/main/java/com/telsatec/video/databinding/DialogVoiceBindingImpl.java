/*
 * Concrete binding for dialog_voice. It maps the root and the two id-tagged views into a
 * three-slot array and tracks a single dirty bit, because it declares no variables and no
 * observable fields. setVariable, onFieldChange and executeBindings therefore touch no views, and
 * a rebind only clears the flag that hasPendingBindings reads.
 */
package com.telsatec.video.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.telsatec.video.R;

public class DialogVoiceBindingImpl extends DialogVoiceBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // These slot numbers are indexes into the array that mapBindings builds. Slot 0 is the root,
    // so the two ids take slots 1 and 2 and the array size is 3.
    sViewsWithIds.put(R.id.iv_voice, 1);
    sViewsWithIds.put(R.id.tv_tips, 2);
  }
  @NonNull
  public final ConstraintLayout mboundView0;

  public DialogVoiceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  public DialogVoiceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
      , (ImageView) bindings[1]
      , (AutoFitTextView) bindings[2]
      );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // The root's tag is cleared after lookup, and setRootTag then ties the root view to this
    // binding.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Field initializers have already run by this point, so invalidateAll replaces the all-ones
    // start value with 0x1 and schedules the first rebind.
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
    // Clearing the flag is the only work done, and it makes hasPendingBindings return false until
    // invalidateAll runs again.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag: 0x1L marks a full rebind
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
