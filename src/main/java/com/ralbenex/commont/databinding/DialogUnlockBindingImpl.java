/*
 * Binds the dialog_unlock layout to an UnlockDialog. Three ObservableBooleans read from the dialog
 * control whether the discount, unlock and price cards are shown. Three cached listeners forward
 * clicks on the buy, price and discount cards to the dialog's retry, video and share handlers. Two
 * ClickCallback instances send clicks on the close image and the unlock card to onDismissClick,
 * which dismisses the dialog. setUnlockDialog sets dirty bit 0x8, invalidateAll sets 0x10, and
 * changes to the observables set 0x1, 0x2 and 0x4 through onFieldChange. executeBindings then
 * recomputes only the values whose masks overlap those bits, re-registering the observables as it
 * reads them.
 */
package com.ralbenex.commont.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;
import com.ralbenex.commont.unlock.dialog.UnlockDialog;
import com.ralbenex.commont.widget.RoundImageView;
import com.ralbenex.commont.widget.card.CardTextView;

import unnamed.ClickCallback;
import unnamed.Constants;

public class DialogUnlockBindingImpl extends DialogUnlockBinding implements ClickCallback.Listener {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Untagged views with ids take slots 6 to 8; slots 0 to 5 are the tagged root and cards.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title, 6);
    sViewsWithIds.put(R.id.iv_launcher, 7);
    sViewsWithIds.put(R.id.content, 8);
  }
  // views
  @NonNull
  public final ConstraintLayout mboundView0;
  // listeners
  public FirstClickListener firstListener;
  public SecondClickListener secondListener;
  public ThirdClickListener thirdListener;
  // callbacks
  @Nullable
  public final View.OnClickListener mCallback2;
  @Nullable
  public final View.OnClickListener mCallback1;

  public DialogUnlockBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 9 slots cover indices 0 to 8.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  public DialogUnlockBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 3 is the number of observable slots; executeBindings registers slots 0, 1 and 2.
    super(bindingComponent, root, 3
            , (CardTextView) bindings[5]
            , (CardTextView) bindings[4]
            , (CardTextView) bindings[3]
            , (CardTextView) bindings[2]
            , (ImageView) bindings[1]
            , (TextView) bindings[8]
            , (RoundImageView) bindings[7]
            , (TextView) bindings[6]
            );
    this.buyCard.setTag(null);
    this.closeImage.setTag(null);
    this.discountCard.setTag(null);
    // The root ConstraintLayout has no field in the base class, so it is kept here.
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.priceCard.setTag(null);
    this.unlockCard.setTag(null);
    setRootTag(root);
    // listeners
    mCallback2 = new ClickCallback(this, 2);
    mCallback1 = new ClickCallback(this, 1);
    // Called after the callbacks exist, because the first pass installs them when bit 0x10 is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Every mask tested in executeBindings includes 0x10, so this bit alone forces a full
        // pass.
        mDirtyFlags = 0x10L;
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
    // Only the variable id Constants.STEP_FOUR is accepted; any other id returns false.
    if (Constants.STEP_FOUR == variableId) {
      setUnlockDialog((UnlockDialog) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setUnlockDialog(@Nullable UnlockDialog UnlockDialog) {
    this.unlockDialog = UnlockDialog;
    synchronized(this) {
      // 0x8 appears in masks 0x19, 0x18, 0x1a and 0x1c, so a new dialog recomputes every
      // visibility and listener but leaves the callbacks, which are gated by 0x10 alone,
      // untouched.
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(Constants.STEP_FOUR);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateRegistration; slot 0 holds getUnlockedFlag, slot 1
    // getDefaultMode and slot 2 getLockedFlag.
    switch (localFieldId) {
      case 0 :
        return onChangeStateObservable((ObservableBoolean) object, fieldId);
      case 1 :
        return onChangeFirstObservable((ObservableBoolean) object, fieldId);
      case 2 :
        return onChangeSecondObservable((ObservableBoolean) object, fieldId);
    }
    return false;
  }
  public final boolean onChangeStateObservable(ObservableBoolean StateObservable, int fieldId) {
    // A fieldId of Constants.NONE marks a change of the whole value; only then is the bit set and
    // true returned, which tells the base class to schedule a rebind.
    if (fieldId == Constants.NONE) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeFirstObservable(ObservableBoolean FirstObservable, int fieldId) {
    if (fieldId == Constants.NONE) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  public final boolean onChangeSecondObservable(ObservableBoolean SecondObservable, int fieldId) {
    if (fieldId == Constants.NONE) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // The bits are snapshotted and cleared under the lock, so a change that arrives during the
    // pass sets new bits instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    UnlockDialog unlockDialog = this.unlockDialog;
    int unlockDialogFirstVisibility = 0;
    int unlockDialogSTATEVisibility = 0;
    int unlockDialogSecondVisibility = 0;
    View.OnClickListener secondModelOnVideoClickAndroidViewViewAndroidViewViewOnClick = null;
    View.OnClickListener thirdModelOnShareClickAndroidViewViewAndroidViewViewOnClick = null;
    View.OnClickListener firstModelOnRetryClickAndroidViewViewAndroidViewViewOnClick = null;
    ObservableBoolean unlockDialogFirst = null;
    ObservableBoolean unlockDialogSTATE = null;
    ObservableBoolean unlockDialogSecond = null;
    boolean unlockDialogFirstGet = false;
    boolean unlockDialogSTATEGet = false;
    boolean unlockDialogSecondGet = false;

    // 0x1f covers the five input bits; the higher bits 0x20 to 0x400 are only ORed into the local
    // copy below.
    if ((dirtyFlags & 0x1fL) != 0) {


        // 0x19 is slot 0's bit 0x1 plus the dialog bit 0x8 and the all bit 0x10; for example, a
        // change to getUnlockedFlag sets only 0x1, so this block and the discount card visibility
        // run but the listener block (0x18) does not.
        if ((dirtyFlags & 0x19L) != 0) {

        if (unlockDialog != null) {
          // read unlockDialog.getUnlockedFlag()
          unlockDialogFirst = unlockDialog.getUnlockedFlag();
        }
        // Registering the current observable (or null when there is none) in slot 0 moves the
        // change listener whenever the dialog returns a different instance.
        updateRegistration(0, unlockDialogFirst);


        if (unlockDialogFirst != null) {
          // read unlockDialog.getUnlockedFlag().get()
          unlockDialogFirstGet = unlockDialogFirst.get();
        }
        // Records which branch of the ternary was taken in bits 0x400 and 0x200; nothing later in
        // this method reads them.
        if((dirtyFlags & 0x19L) != 0) {
          if(unlockDialogFirstGet) {
                  dirtyFlags |= 0x400L;
          }
          else {
                  dirtyFlags |= 0x200L;
          }
        }


        // read unlockDialog.getUnlockedFlag().get() ? View.VISIBLE : View.GONE
        unlockDialogFirstVisibility = ((unlockDialogFirstGet) ? (View.VISIBLE) : (View.GONE));
                  }
        // The three forwarding listeners depend only on the dialog, so observable changes alone do
        // not rebuild them.
        if (
          ((dirtyFlags & 0x18L) != 0)) {

                // With a null dialog all three locals stay null, and the cards' click listeners
                // are cleared below.
                if (unlockDialog != null) {
                    // read FirstClickListener::onRetry
                    firstModelOnRetryClickAndroidViewViewAndroidViewViewOnClick = ((firstListener == null) ? (firstListener = new FirstClickListener()) : firstListener).bindDialog(unlockDialog);
                    // read SecondClickListener::onVideo
                    secondModelOnVideoClickAndroidViewViewAndroidViewViewOnClick = ((secondListener == null) ? (secondListener = new SecondClickListener()) : secondListener).bindDialog(unlockDialog);
                    // read ThirdClickListener::onShare
                    thirdModelOnShareClickAndroidViewViewAndroidViewViewOnClick = ((thirdListener == null) ? (thirdListener = new ThirdClickListener()) : thirdListener).bindDialog(unlockDialog);
                }
            }
        // 0x1a is slot 1's bit 0x2 plus 0x8 and 0x10; a null dialog or observable leaves the value
        // false, so the card becomes GONE.
        if (
          ((dirtyFlags & 0x1aL) != 0)) {

                if (unlockDialog != null) {
                    // read unlockDialog.getDefaultMode()
                    unlockDialogSTATE = unlockDialog.getDefaultMode();
                }
                updateRegistration(1, unlockDialogSTATE);


                if (unlockDialogSTATE != null) {
                    // read unlockDialog.getDefaultMode().get()
                    unlockDialogSTATEGet = unlockDialogSTATE.get();
                }
                // Branch bits 0x40 and 0x20 mirror the two outcomes of the ternary below.
                if((dirtyFlags & 0x1aL) != 0) {
                    if(unlockDialogSTATEGet) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                // read unlockDialog.getDefaultMode().get() ? View.VISIBLE : View.GONE
                unlockDialogSTATEVisibility = ((unlockDialogSTATEGet) ? (View.VISIBLE) : (View.GONE));
            }
            // 0x1c is slot 2's bit 0x4 plus 0x8 and 0x10; it drives the price card's visibility.
            if (
                    ((dirtyFlags & 0x1cL) != 0)) {

                if (unlockDialog != null) {
                    // read unlockDialog.getLockedFlag()
                    unlockDialogSecond = unlockDialog.getLockedFlag();
                }
                updateRegistration(2, unlockDialogSecond);


                if (unlockDialogSecond != null) {
                    // read unlockDialog.getLockedFlag().get()
                    unlockDialogSecondGet = unlockDialogSecond.get();
                }
                if((dirtyFlags & 0x1cL) != 0) {
                    if(unlockDialogSecondGet) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }


                // read unlockDialog.getLockedFlag().get() ? View.VISIBLE : View.GONE
                unlockDialogSecondVisibility = ((unlockDialogSecondGet) ? (View.VISIBLE) : (View.GONE));
            }
    }
    // The apply stage repeats each compute mask, so a view is touched only when its inputs
    // changed.
    if ((dirtyFlags & 0x1aL) != 0) {

      this.unlockCard.setVisibility(unlockDialogSTATEVisibility);
    }
    // The buy, price and discount cards receive the retry, video and share forwarders
    // respectively.
    if ((dirtyFlags & 0x18L) != 0) {

      this.buyCard.setOnClickListener(firstModelOnRetryClickAndroidViewViewAndroidViewViewOnClick);
      this.priceCard.setOnClickListener(secondModelOnVideoClickAndroidViewViewAndroidViewViewOnClick);
      this.discountCard.setOnClickListener(thirdModelOnShareClickAndroidViewViewAndroidViewViewOnClick);
    }
    // The discount card's visibility comes from getUnlockedFlag through slot 0.
    if ((dirtyFlags & 0x19L) != 0) {

      this.discountCard.setVisibility(unlockDialogFirstVisibility);
    }
    // The callbacks read the unlockDialog field at click time, so they are installed only on a
    // full pass and do not need reinstalling when the dialog changes.
    if ((dirtyFlags & 0x10L) != 0) {

      this.unlockCard.setOnClickListener(mCallback2);
      this.closeImage.setOnClickListener(mCallback1);
    }
    // The price card's visibility comes from getLockedFlag through slot 2.
    if ((dirtyFlags & 0x1cL) != 0) {

      this.priceCard.setVisibility(unlockDialogSecondVisibility);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void onDismissClick(int sourceId , View view) {

    // Both sources dismiss the dialog; the field is read at click time, so a click while no dialog
    // is set does nothing.
    switch(sourceId) {
      case 1: {
        AppCompatDialog unlockDialog = this.unlockDialog;
        if (unlockDialog != null) {
            unlockDialog.dismiss();
        }
        break;
      }
      case 2: {
        AppCompatDialog unlockDialog = this.unlockDialog;
        if (unlockDialog != null) {
            unlockDialog.dismiss();
        }
        break;
      }
    }
  }
    /**
     * Forwards buy card clicks to onRetryClick on the bound dialog; one instance is reused and
     * rebound on every pass.
     */
    public static class FirstClickListener implements View.OnClickListener{
        public UnlockDialog value;
        @Override
        public void onClick(View view) {
            this.value.onRetryClick(view);
        }
        /**
         * Returns null for a null dialog so the card ends up with no listener rather than one that
         * forwards to nothing.
         */
        public FirstClickListener bindDialog(UnlockDialog value) {
            this.value = value;
                return value == null ? null : this;
        }
    }
    /**
     * Forwards price card clicks to onVideoClick on the bound dialog.
     */
    public static class SecondClickListener implements View.OnClickListener{
        public UnlockDialog value;
        @Override
        public void onClick(View view) {
            this.value.onVideoClick(view);
        }
        public SecondClickListener bindDialog(UnlockDialog value) {
            this.value = value;
                return value == null ? null : this;
        }
    }
    /**
     * Forwards discount card clicks to onShareClick on the bound dialog.
     */
    public static class ThirdClickListener implements View.OnClickListener{
        public UnlockDialog value;
        @Override
        public void onClick(View view) {
            this.value.onShareClick(view);
        }
        public ThirdClickListener bindDialog(UnlockDialog value) {
            this.value = value;
                return value == null ? null : this;
        }
    }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): unlockDialog.First
      flag 1 (0x2L): unlockDialog.STATE
      flag 2 (0x4L): unlockDialog.Second
      flag 3 (0x8L): unlockDialog
      flag 4 (0x10L): null
      flag 5 (0x20L): unlockDialog.STATE.get() ? View.VISIBLE : View.GONE
      flag 6 (0x40L): unlockDialog.STATE.get() ? View.VISIBLE : View.GONE
      flag 7 (0x80L): unlockDialog.Second.get() ? View.VISIBLE : View.GONE
      flag 8 (0x100L): unlockDialog.Second.get() ? View.VISIBLE : View.GONE
      flag 9 (0x200L): unlockDialog.First.get() ? View.VISIBLE : View.GONE
      flag 10 (0x400L): unlockDialog.First.get() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
