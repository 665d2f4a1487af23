/*
 * Connects the two buttons of controller_sound to a SoundController. setHandler stores the
 * handler, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2.
 * executeBindings snapshots and clears the flags under the lock. If either bit is set, it binds
 * the reused listener objects to the current handler and installs them on firstButton and
 * secondButton. A click forwards the view to onOriginalSoundToggle or onImportClick.
 */
package com.telsatec.video.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.telsatec.video.R;

import unnamed.BR;

public class ControllerSoundBindingImpl extends ControllerSoundBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the recording view is found by id; the two buttons are located through their
        // binding tags, which puts them in slots 2 and 1.
        sViewsWithIds.put(R.id.stv_recording, 3);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // listeners
    public PrimaryClickListener primaryClickListener;
    /**
     * Both listener fields start null, are created on the first pass that has a handler, and are
     * reused afterwards.
     */
    public SecondaryClickListener secondaryClickListener;

    public ControllerSoundBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public ControllerSoundBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ralbenex.commont.widget.SuperTextView) bindings[2]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[1]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The buttons' binding tags are cleared like the root's, since the views are now held in
        // fields.
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full refresh, and because executeBindings tests the mask 0x3,
                // this bit alone reinstalls the listeners.
                mDirtyFlags = 0x2L;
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
        // Only BR.handler is accepted; any other id leaves the binding unchanged and returns
        // false.
        if (BR.handler == variableId) {
            setHandler((unnamed.SoundController) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable unnamed.SoundController Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of the bindable handler property are notified before the rebind is requested.
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then clearing inside the lock means a setHandler during this pass sets a
            // fresh bit and schedules another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        unnamed.SoundController handler = mHandler;
        android.view.View.OnClickListener handlerPrimaryClickListener = null;
        android.view.View.OnClickListener handlerSecondaryClickListener = null;

        // Example: after setHandler, dirtyFlags is 0x1 and 0x1 & 0x3 is 1, so the listeners are
        // rebound. With a null handler both listener variables stay null, and the buttons lose
        // their click listeners below.
        if ((dirtyFlags & 0x3L) != 0) {
                // listeners are reused and rebound to the current handler
                if (handler != null) {
                    handlerPrimaryClickListener = (((primaryClickListener == null) ? (primaryClickListener = new PrimaryClickListener()) : primaryClickListener).bindHandler(handler));
                    handlerSecondaryClickListener = (((secondaryClickListener == null) ? (secondaryClickListener = new SecondaryClickListener()) : secondaryClickListener).bindHandler(handler));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.firstButton.setOnClickListener(handlerPrimaryClickListener);
            this.secondButton.setOnClickListener(handlerSecondaryClickListener);
        }
    }
    // Listener Stub Implementations
    public static class PrimaryClickListener implements android.view.View.OnClickListener{
        public unnamed.SoundController value;
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onOriginalSoundToggle(arg0);
        }
        public PrimaryClickListener bindHandler (unnamed.SoundController value) {
            this.value = value;
            // Returning null for a null handler lets the result go straight to setOnClickListener
            // to clear the listener.
            return value == null ? null : this;
        }
    }
    public static class SecondaryClickListener implements android.view.View.OnClickListener{
        public unnamed.SoundController value;
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onImportClick(arg0);
        }
        public SecondaryClickListener bindHandler (unnamed.SoundController value) {
            this.value = value;
            return value == null ? null : this;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
