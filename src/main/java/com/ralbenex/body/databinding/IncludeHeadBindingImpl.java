/*
 * Binds the include_head views to a BodyBeautifyFragment and to three ObservableBoolean states
 * (can undo, can redo, has history) fetched from BeautifyOperateStack.getInstance(). Each source
 * sets its own bit in mDirtyFlags: setFragment sets 0x8, a change on observable slot 0, 1 or 2
 * sets 0x1, 0x2 or 0x4 through onFieldChange, and invalidateAll sets 0x10, which every mask in
 * executeBindings includes. executeBindings then takes and clears the flags under the lock, reruns
 * only the branches whose masks match, installs fragment-backed listeners on the buttons and sets
 * each view's selected state from its observable.
 */
package com.ralbenex.body.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import unnamed.BeautifyOperateStack;
import unnamed.BindingAdapters;
import unnamed.BR;
import unnamed.ClickCallback;

public class IncludeHeadBindingImpl extends IncludeHeadBinding implements ClickCallback.Listener {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id map, mapBindings finds every view through its layout tags; the constructor's
        // casts fix the slots as 1 cardImage, 2 pageImage, 3 closeImage, 4 confirmImage, 5
        // touchImage, 6 cardBottomImage.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final com.ralbenex.commont.adapter.ScaffoldStatusLayout mboundView0;
    /**
     * Created once in the constructor with this binding and source id 1, and installed on
     * cardImage whenever bit 0x10 is dirty.
     */
    @Nullable
    public final android.view.View.OnClickListener mCallback1;
    // listeners
    public IncludeHeadBindingImpl.OnPreviewTouchListenerImpl mFragmentOnPreviewTouchAndroidViewViewOnTouchListener;
    /**
     * These listener objects, like the touch listener above, are created on the first bind with a
     * non-null fragment and reused afterwards, each setValue only swapping the fragment they
     * forward to.
     */
    public IncludeHeadBindingImpl.OnSaveClickListenerImpl mFragmentOnSaveClickAndroidViewViewOnClickListener;
    public IncludeHeadBindingImpl.OnResetClickListenerImpl mFragmentOnResetClickAndroidViewViewOnClickListener;
    public IncludeHeadBindingImpl.OnUndoClickListenerImpl mFragmentOnUndoClickAndroidViewViewOnClickListener;
    public IncludeHeadBindingImpl.OnRedoClickListenerImpl mFragmentOnRedoClickAndroidViewViewOnClickListener;

    public IncludeHeadBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root plus six views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public IncludeHeadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 3 reserves observable slots 0, 1 and 2 for the undo, redo and history
        // states registered in executeBindings.
        super(bindingComponent, root, 3
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[1]
            , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[5]
            , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[3]
            , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[4]
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[6]
            , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[2]
            );
        this.mboundView0 = (com.ralbenex.commont.adapter.ScaffoldStatusLayout) bindings[0];
        // Clears the tags mapBindings used on all seven views before setRootTag stores this
        // binding on the root.
        this.mboundView0.setTag(null);
        this.cardBottomImage.setTag(null);
        this.cardImage.setTag(null);
        this.closeImage.setTag(null);
        this.confirmImage.setTag(null);
        this.pageImage.setTag(null);
        this.touchImage.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new unnamed.ClickCallback(this, 1);
        // Replaces the all-ones initial flags with 0x10, which makes the first executeBindings run
        // every branch.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Only BR.fragment is accepted; any other id returns false so callers can tell it was
        // ignored, and a value of another type makes the cast throw ClassCastException.
        if (BR.fragment == variableId) {
            setFragment((com.ralbenex.bodybeautify.BodyBeautifyFragment) variable);
        }
        else {
            variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setFragment(@Nullable com.ralbenex.bodybeautify.BodyBeautifyFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Bit 0x8 alone reruns only the listener branches (mask 0x18), not the state reads.
            mDirtyFlags |= 0x8L;
        }
        // Notifies observers of the fragment property, then asks for a rebind so the new listeners
        // get applied.
        notifyPropertyChanged(BR.fragment);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration (0 undo, 1 redo, 2 history); a true
        // result makes ViewDataBinding request a rebind.
        switch (localFieldId) {
            case 0 :
                return handleObservableChange0((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return handleObservableChange1((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return handleObservableChange2((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    public final boolean handleObservableChange0(androidx.databinding.ObservableBoolean Observable, int fieldId) {
        // Only a change of the whole observable (BR._all, what ObservableBoolean.set notifies) marks a dirty
        // bit. Other property ids return false, so no rebind is requested.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean handleObservableChange1(androidx.databinding.ObservableBoolean Observable, int fieldId) {
        // Same rule as slot 0, setting bit 0x2 for the redo state.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean handleObservableChange2(androidx.databinding.ObservableBoolean Observable, int fieldId) {
        // Same rule, setting bit 0x4 for the history state.
        if (fieldId == BR._all) {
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
        synchronized(this) {
            // Copies and clears the flags under the lock so a change arriving during this pass
            // sets fresh bits for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.ralbenex.bodybeautify.BodyBeautifyFragment fragment = mFragment;
        // Listeners start null; if fragment is null they stay null and the 0x18 branch below
        // removes the views' listeners.
        OnPreviewTouchListenerImpl fragmentOnPreviewTouchAndroidViewViewOnTouchListener = null;
        OnSaveClickListenerImpl fragmentOnSaveClickAndroidViewViewOnClickListener = null;
        OnResetClickListenerImpl fragmentOnResetClickAndroidViewViewOnClickListener = null;
        OnUndoClickListenerImpl fragmentOnUndoClickAndroidViewViewOnClickListener = null;
        OnRedoClickListenerImpl fragmentOnRedoClickAndroidViewViewOnClickListener = null;
        // States default to false, which is also what a view gets when its observable is null.
        boolean undoStateGet = false;
        boolean redoStateGet = false;
        boolean historyStateGet = false;
    
        // Example: after setFragment only 0x8 is dirty, 0x8 & 0x18 is nonzero, so listeners are
        // rebuilt while the 0x11, 0x12 and 0x14 branches skip.
        if ((dirtyFlags & 0x18L) != 0) {
    
                if (fragment != null) {
                        // setValue returns the listener itself here, because fragment is non-null.
                        fragmentOnPreviewTouchAndroidViewViewOnTouchListener = (((mFragmentOnPreviewTouchAndroidViewViewOnTouchListener == null) ? (mFragmentOnPreviewTouchAndroidViewViewOnTouchListener = new IncludeHeadBindingImpl.OnPreviewTouchListenerImpl()) : mFragmentOnPreviewTouchAndroidViewViewOnTouchListener).setValue(fragment));
                        fragmentOnSaveClickAndroidViewViewOnClickListener = (((mFragmentOnSaveClickAndroidViewViewOnClickListener == null) ? (mFragmentOnSaveClickAndroidViewViewOnClickListener = new IncludeHeadBindingImpl.OnSaveClickListenerImpl()) : mFragmentOnSaveClickAndroidViewViewOnClickListener).setValue(fragment));
                        fragmentOnResetClickAndroidViewViewOnClickListener = (((mFragmentOnResetClickAndroidViewViewOnClickListener == null) ? (mFragmentOnResetClickAndroidViewViewOnClickListener = new IncludeHeadBindingImpl.OnResetClickListenerImpl()) : mFragmentOnResetClickAndroidViewViewOnClickListener).setValue(fragment));
                        fragmentOnUndoClickAndroidViewViewOnClickListener = (((mFragmentOnUndoClickAndroidViewViewOnClickListener == null) ? (mFragmentOnUndoClickAndroidViewViewOnClickListener = new IncludeHeadBindingImpl.OnUndoClickListenerImpl()) : mFragmentOnUndoClickAndroidViewViewOnClickListener).setValue(fragment));
                        fragmentOnRedoClickAndroidViewViewOnClickListener = (((mFragmentOnRedoClickAndroidViewViewOnClickListener == null) ? (mFragmentOnRedoClickAndroidViewViewOnClickListener = new IncludeHeadBindingImpl.OnRedoClickListenerImpl()) : mFragmentOnRedoClickAndroidViewViewOnClickListener).setValue(fragment));
                }
        }
        if ((dirtyFlags & 0x11L) != 0) {
    
                // The observable is fetched again on each pass, so if the stack returns a
                // different instance, that one gets registered in place of the old.
                ObservableBoolean undoState = BeautifyOperateStack.getInstance().getCanUndo();
                // updateRegistration ties slot 0 to this observable and drops any earlier one, so
                // its later changes reach handleObservableChange0.
                updateRegistration(0, undoState);
                if (undoState != null) {
                        undoStateGet = undoState.get();
                }
        }
        if ((dirtyFlags & 0x12L) != 0) {
    
                ObservableBoolean redoState = BeautifyOperateStack.getInstance().getCanRedo();
                updateRegistration(1, redoState);
                if (redoState != null) {
                        redoStateGet = redoState.get();
                }
        }
        if ((dirtyFlags & 0x14L) != 0) {
    
                ObservableBoolean historyState = BeautifyOperateStack.getInstance().getHasHistory();
                updateRegistration(2, historyState);
                if (historyState != null) {
                        historyStateGet = historyState.get();
                }
        }
        // mCallback1 never changes, so only a full invalidate (bit 0x10) reinstalls it.
        if ((dirtyFlags & 0x10L) != 0) {

            this.cardImage.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.cardBottomImage.setOnClickListener(fragmentOnSaveClickAndroidViewViewOnClickListener);
            // Each button takes the click of the state it is selected by: undo (pageImage, undoState), redo
            // (confirmImage, redoState), reset (closeImage, historyState).
            this.closeImage.setOnClickListener(fragmentOnResetClickAndroidViewViewOnClickListener);
            this.confirmImage.setOnClickListener(fragmentOnRedoClickAndroidViewViewOnClickListener);
            this.pageImage.setOnClickListener(fragmentOnUndoClickAndroidViewViewOnClickListener);
            // The touch listener returns fragment.onProxyTouch's result, which decides whether
            // touchImage consumes the event.
            this.touchImage.setOnTouchListener(fragmentOnPreviewTouchAndroidViewViewOnTouchListener);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            // touchImage shares the undo state with pageImage, so both become selected together
            // when the canUndo observable is true.
            BindingAdapters.setSelectedState(this.touchImage, undoStateGet);
            BindingAdapters.setSelectedState(this.pageImage, undoStateGet);
        }
        if ((dirtyFlags & 0x14L) != 0) {

            BindingAdapters.setSelectedState(this.closeImage, historyStateGet);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            BindingAdapters.setSelectedState(this.confirmImage, redoStateGet);
        }
    }
    // Listener Stub Implementations
    public static class OnPreviewTouchListenerImpl implements android.view.View.OnTouchListener{
        public com.ralbenex.bodybeautify.BodyBeautifyFragment value;
        public OnPreviewTouchListenerImpl setValue(com.ralbenex.bodybeautify.BodyBeautifyFragment value) {
            this.value = value;
            // Returns null for a null fragment, so a caller attaches no listener rather than one
            // that would dereference null in onTouch.
            return value == null ? null : this;
        }
        @Override
        public boolean onTouch(android.view.View arg0, android.view.MotionEvent arg1) {
            // No null check: value is non-null whenever setValue returned this object.
            return this.value.onProxyTouch(arg0, arg1);
        }
    }
    public static class OnSaveClickListenerImpl implements android.view.View.OnClickListener{
        public com.ralbenex.bodybeautify.BodyBeautifyFragment value;
        public OnSaveClickListenerImpl setValue(com.ralbenex.bodybeautify.BodyBeautifyFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to save; cardBottomImage is the only view given this
            // listener.
            this.value.save(arg0);
        }
    }
    public static class OnResetClickListenerImpl implements android.view.View.OnClickListener{
        public com.ralbenex.bodybeautify.BodyBeautifyFragment value;
        public OnResetClickListenerImpl setValue(com.ralbenex.bodybeautify.BodyBeautifyFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.reset(arg0);
        }
    }
    public static class OnUndoClickListenerImpl implements android.view.View.OnClickListener{
        public com.ralbenex.bodybeautify.BodyBeautifyFragment value;
        public OnUndoClickListenerImpl setValue(com.ralbenex.bodybeautify.BodyBeautifyFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.undo(arg0);
        }
    }
    public static class OnRedoClickListenerImpl implements android.view.View.OnClickListener{
        public com.ralbenex.bodybeautify.BodyBeautifyFragment value;
        public OnRedoClickListenerImpl setValue(com.ralbenex.bodybeautify.BodyBeautifyFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.redo(arg0);
        }
    }
    // callback impls
    @Override
    public final void onDismissClick(int sourceId, View callbackArg_0) {
        // Reads mFragment at click time, so a click while no fragment is set does nothing;
        // sourceId is not checked, as mCallback1 is the only callback built here.
        com.ralbenex.bodybeautify.BodyBeautifyFragment fragment = mFragment;
        if (fragment != null) {
            fragment.onCardClick();
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): undoState
        flag 1 (0x2L): redoState
        flag 2 (0x4L): historyState
        flag 3 (0x8L): fragment
        flag 4 (0x10L): null
    flag mapping end*/
}
