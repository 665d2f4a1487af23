/*
 * Concrete binding for the video edit screen. Construction maps 19 views, attaches the five stub
 * proxies and the two included bindings to this binding, and creates two click callbacks. The view
 * model's display state feeds the title text and the selected state of two buttons through three
 * LiveData sources watched in local slots 0 to 2. LiveData changes and setViewModel set bits in
 * mDirtyFlags, and executeBindings copies and clears those bits under the lock, recomputes only
 * the flagged values, updates the views, then rebinds the header, the footer and any inflated
 * stubs. Clicks return through onDismissClick, which calls toggle or reset on the current view
 * model.
 */
package com.telsatec.video.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belroro.ads.AdBannerView;
import com.ralbenex.commont.widget.SuperTextView;
import com.telsatec.video.R;
import com.telsatec.video.widget.FramePreviewSeekBar;
import com.telsatec.video.widget.edit.VideoEditView;

import unnamed.BindingAdapters;
import unnamed.BR;
import unnamed.ClickCallback;
import unnamed.PlayTimerState;
import unnamed.PlayerController;

public class FragmentVideoEditBindingImpl extends FragmentVideoEditBinding implements ClickCallback.Listener {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(19);
  static {
    // Index 0 is the root that contains the includes. The header and footer bindings land in slots
    // 4 and 5 of the bindings array.
    sIncludes.setIncludes(0, 
            new String[] {"video_heard", "video_foot"},
            new int[] {4, 5},
            new int[] {R.layout.video_heard, R.layout.video_foot});
  }
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slots 6 to 18 hold views that have ids but no bound values. Slots 1 to 3 hold the title and
    // the two buttons bound below, which makes 19 slots in all.
    sViewsWithIds.put(R.id.edit_view, 6);
    sViewsWithIds.put(R.id.time_bar_bg, 7);
    sViewsWithIds.put(R.id.stv_video_reverse, 8);
    sViewsWithIds.put(R.id.seekbar, 9);
    sViewsWithIds.put(R.id.controller_layout, 10);
    sViewsWithIds.put(R.id.ctl_filter_stub, 11);
    sViewsWithIds.put(R.id.ctl_crop_stub, 12);
    sViewsWithIds.put(R.id.ctl_sound_stub, 13);
    sViewsWithIds.put(R.id.ctl_time_stub, 14);
    sViewsWithIds.put(R.id.ctl_erase_stub, 15);
    sViewsWithIds.put(R.id.divider_seekbar, 16);
    sViewsWithIds.put(R.id.ad_container, 17);
    sViewsWithIds.put(R.id.iv_go, 18);
  }
  @NonNull
  public final ConstraintLayout mboundView0;
  /**
   * Callback with source id 2, attached to toggleButton.
   */
  @Nullable
  public final View.OnClickListener mCallback6;
  /**
   * Callback with source id 1, attached to resetButton.
   */
  @Nullable
  public final View.OnClickListener mCallback5;

  public FragmentVideoEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
  }
  public FragmentVideoEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 5 local field slots are the three view model LiveData sources plus the two included
    // bindings, matching the cases in onFieldChange.
    super(bindingComponent, root, 5
      , (AdBannerView) bindings[17]
      , (FrameLayout) bindings[10]
      , new ViewStubProxy((ViewStub) bindings[12])
      , new ViewStubProxy((ViewStub) bindings[15])
      , new ViewStubProxy((ViewStub) bindings[11])
      , new ViewStubProxy((ViewStub) bindings[13])
      , new ViewStubProxy((ViewStub) bindings[14])
      , (View) bindings[16]
      , (VideoEditView) bindings[6]
      , (VideoFootBinding) bindings[5]
      , (VideoHeardBinding) bindings[4]
      , (ImageView) bindings[18]
      , (ImageView) bindings[2]
      , (ImageView) bindings[3]
      , (FramePreviewSeekBar) bindings[9]
      , (SuperTextView) bindings[8]
      , (View) bindings[7]
      , (TextView) bindings[1]
      );
    // Each stub proxy is told which binding contains it, so a binding created when the stub
    // inflates is tied to this one.
    this.ctlCropStub.setContainingBinding(this);
    this.ctlEraseStub.setContainingBinding(this);
    this.ctlFilterStub.setContainingBinding(this);
    this.ctlSoundStub.setContainingBinding(this);
    this.ctlTimeStub.setContainingBinding(this);
    // Registers the footer and header as child bindings of this one.
    setContainedBinding(this.videoFoot);
    setContainedBinding(this.videoHeard);
    // Tags used during view lookup are cleared on the views that this binding drives.
    this.resetButton.setTag(null);
    this.toggleButton.setTag(null);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvTitle.setTag(null);
    setRootTag(root);
    // The ids 2 and 1 are the source ids that onDismissClick switches on.
    mCallback6 = new ClickCallback(this, 2);
    mCallback5 = new ClickCallback(this, 1);
    // Field initializers have already run, so mDirtyFlags goes from all ones to 0x40. Because 0x40
    // is inside every mask that executeBindings tests (0x67, 0x61, 0x62, 0x64 and 0x40), the first
    // pass sets the listeners and every value.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x40L;
    }
    // The includes are invalidated as well, so a full rebind also refreshes the header and footer.
    videoHeard.invalidateAll();
    videoFoot.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in either include also counts, even when this binding's own flags are zero.
    if (videoHeard.hasPendingBindings()) {
        return true;
    }
    if (videoFoot.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the viewModel variable is accepted. Any other id returns false and changes nothing.
    if (BR.viewModel == variableId) {
      setViewModel((PlayerController) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setViewModel(@Nullable PlayerController ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // Bit 0x20 is inside masks 0x67, 0x61, 0x62 and 0x64. A new view model therefore refreshes
      // the title and both button states, but not the click listeners, which only bit 0x40 sets.
      mDirtyFlags |= 0x20L;
    }
    // Listeners on this binding are told the property changed, and the rebind that follows is only
    // scheduled, not run here.
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    // The owner is passed to both includes, so their LiveData observation follows the same
    // lifecycle.
    super.setLifecycleOwner(lifecycleOwner);
    videoHeard.setLifecycleOwner(lifecycleOwner);
    videoFoot.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slots 0 to 2 match the updateLiveDataRegistration ids in executeBindings, and slots 3 and 4
    // are the includes. An unknown slot reports no change.
    switch (localFieldId) {
      case 0 :
        return onViewModelTitleChanged((MutableLiveData<String>) object, fieldId);
      case 1 :
        return onViewModelResetChanged((MutableLiveData<Boolean>) object, fieldId);
      case 2 :
        return onViewModelToggleChanged((MutableLiveData<Boolean>) object, fieldId);
      case 3 :
        return onVideoFootChanged((VideoFootBinding) object, fieldId);
      case 4 :
        return onVideoHeardChanged((VideoHeardBinding) object, fieldId);
    }
    return false;
  }
  public final boolean onViewModelTitleChanged(MutableLiveData<String> ViewModelTitle, int fieldId) {
    // Only a change reported with BR._all sets bit 0x1. Any other field id returns false and
    // leaves the flags alone.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  public final boolean onViewModelResetChanged(MutableLiveData<Boolean> ViewModelReset, int fieldId) {
    // Sets bit 0x2, which selects the loading-flag branch in executeBindings.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  public final boolean onViewModelToggleChanged(MutableLiveData<Boolean> ViewModelToggle, int fieldId) {
    // Sets bit 0x4, which selects the playing-flag branch in executeBindings.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  public final boolean onVideoFootChanged(VideoFootBinding VideoFoot, int fieldId) {
    // Bit 0x8 makes hasPendingBindings return true until the next executeBindings clears it.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  public final boolean onVideoHeardChanged(VideoHeardBinding VideoHeard, int fieldId) {
    // Bit 0x10 likewise keeps hasPendingBindings true until the next pass.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    // The flags are copied and cleared under the lock, so a change that arrives during the pass
    // sets fresh bits for the next one.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // The boxed values start as false and are unboxed with safeUnbox, so a null view model, state,
    // LiveData or value all end up as false.
    java.lang.Boolean viewModelResetGetValue1 = false;
    java.lang.Boolean viewModelToggleGetValue1 = false;
    PlayTimerState viewModelTimerStateLiveData = null;
    LiveData<Boolean> viewModelPlaySate = null;
    boolean viewModelResetGetValue = false;
    boolean viewModelToggleGetValue = false;
    PlayerController viewModel = mViewModel;
    java.lang.String viewModelTitleGetValue = null;
    LiveData<Boolean> viewModelLoadState = null;
    LiveData<String> viewModelTimerStateLiveDataTimeLabel = null;

    // 0x67 is the union of the three value masks. When only 0x8 or 0x10 is set, the view model is
    // not read at all.
    if ((dirtyFlags & 0x67L) != 0) {

        if (viewModel != null) {
          // The display state is fetched once and shared by the three branches below. A null view
          // model leaves it null, and every value then keeps its default.
          viewModelTimerStateLiveData = viewModel.getDisplayState();
        }

        // 0x61 covers the view model bit, the full-rebind bit and the title bit. For example, a
        // title change sets 0x1: 0x1 & 0x67 and 0x1 & 0x61 are nonzero, but 0x1 & 0x62 and 0x1 &
        // 0x64 are zero, so only the text is updated.
        if ((dirtyFlags & 0x61L) != 0) {

                if (viewModelTimerStateLiveData != null) {
                  viewModelTimerStateLiveDataTimeLabel = viewModelTimerStateLiveData.getTimeLabel();
                }
                // Registration runs even when the source is null, which drops any earlier
                // observation held in slot 0.
                updateLiveDataRegistration(0, viewModelTimerStateLiveDataTimeLabel);


                if (viewModelTimerStateLiveDataTimeLabel != null) {
                  viewModelTitleGetValue = viewModelTimerStateLiveDataTimeLabel.getValue();
                }
        }
        if ((dirtyFlags & 0x62L) != 0) {

                if (viewModelTimerStateLiveData != null) {
                  viewModelLoadState = viewModelTimerStateLiveData.getLoadingFlag();
                }
                // Slot 1 watches the loading flag, and passing null again drops the old source.
                updateLiveDataRegistration(1, viewModelLoadState);


                if (viewModelLoadState != null) {
                  viewModelResetGetValue1 = viewModelLoadState.getValue();
                }


                viewModelResetGetValue = ViewDataBinding.safeUnbox(viewModelResetGetValue1);
        }
        if ((dirtyFlags & 0x64L) != 0) {

                if (viewModelTimerStateLiveData != null) {
                  viewModelPlaySate = viewModelTimerStateLiveData.getPlayingFlag();
                }
                // Slot 2 watches the playing flag.
                updateLiveDataRegistration(2, viewModelPlaySate);


                if (viewModelPlaySate != null) {
                  viewModelToggleGetValue1 = viewModelPlaySate.getValue();
                }


                viewModelToggleGetValue = ViewDataBinding.safeUnbox(viewModelToggleGetValue1);
        }
    }
      // Listeners are set only on a full rebind. Because they read mViewModel at click time, a
      // later view model needs no new listener.
      if ((dirtyFlags & 0x40L) != 0) {
        this.resetButton.setOnClickListener(mCallback5);
        this.toggleButton.setOnClickListener(mCallback6);
      }
      if ((dirtyFlags & 0x64L) != 0) {
        // resetButton's selected state follows the playing flag from the 0x64 branch, and
        // toggleButton's follows the loading flag from the 0x62 branch.
        BindingAdapters.setSelectedState(this.resetButton, viewModelToggleGetValue);
      }
      if ((dirtyFlags & 0x62L) != 0) {
        BindingAdapters.setSelectedState(this.toggleButton, viewModelResetGetValue);
      }
      if ((dirtyFlags & 0x61L) != 0) {
        // The label may be null when the view model, its state or the LiveData value is null.
        TextViewBindingAdapter.setText(this.tvTitle, viewModelTitleGetValue);
      }
    // The includes and every inflated stub are rebound on each pass, whatever bits were set. A
    // stub that is not inflated is skipped.
    executeBindingsOn(videoHeard);
    executeBindingsOn(videoFoot);
    if(this.ctlCropStub.getBinding() != null) {
            executeBindingsOn(this.ctlCropStub.getBinding());
    }
    if(this.ctlEraseStub.getBinding() != null) {
            executeBindingsOn(this.ctlEraseStub.getBinding());
    }
    if(this.ctlFilterStub.getBinding() != null) {
            executeBindingsOn(this.ctlFilterStub.getBinding());
    }
    if(this.ctlSoundStub.getBinding() != null) {
            executeBindingsOn(this.ctlSoundStub.getBinding());
    }
    if(this.ctlTimeStub.getBinding() != null) {
            executeBindingsOn(this.ctlTimeStub.getBinding());
    }
  }
  // click dispatch: source 1 toggles playback, source 2 resets
  @Override
  public final void onDismissClick(int sourceId , View callbackArg_0) {
    // A null view model makes the click do nothing, and a source id other than 1 or 2 matches no
    // case.
    switch (sourceId) {
      case 1: {
        PlayerController viewModel = mViewModel;
        if (viewModel != null) {
            viewModel.toggle();
        }
        break;
      }
      case 2: {
        PlayerController viewModel = mViewModel;
        if (viewModel != null) {
            viewModel.reset();
        }
        break;
      }
    }
  }
  // dirty flags: 0x1L-0x4L view model LiveData fields 0-2, 0x8L videoFoot, 0x10L videoHeard,
  // 0x20L viewModel, 0x40L full rebind
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
