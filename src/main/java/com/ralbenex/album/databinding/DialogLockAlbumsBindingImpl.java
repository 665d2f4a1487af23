/*
 * Supplies the concrete binding for the lock-albums dialog. It uses the same eight ids and slots
 * as the add-albums binding but casts slot 3 to PasswordEditText. The constructor fills a
 * nine-entry array from the view tree, passes slots 1 to 8 to the parent in field order, keeps
 * slot 0 as the root card layout, tags it and schedules one rebind. No variables or observed
 * fields exist, so a rebind only clears the flag.
 */
package com.ralbenex.album.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.R;

public class DialogLockAlbumsBindingImpl extends DialogLockAlbumsBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.content, 2);
        // R.id.input maps to slot 3, which is cast to PasswordEditText below. A view of another
        // class there would throw ClassCastException during construction.
        sViewsWithIds.put(R.id.input, 3);
        sViewsWithIds.put(R.id.error, 4);
        sViewsWithIds.put(R.id.h_line, 5);
        sViewsWithIds.put(R.id.cancel, 6);
        sViewsWithIds.put(R.id.v_line, 7);
        sViewsWithIds.put(R.id.save, 8);
    }
    @NonNull
    public final com.ralbenex.commont.widget.card.CardConstraintLayout mboundView0;

    public DialogLockAlbumsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 9 is the root slot plus eight mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public DialogLockAlbumsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means the parent registers no observable objects for this binding.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[5]
            , (com.ralbenex.album.widget.PasswordEditText) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[1]
            , (android.view.View) bindings[7]
            );
        this.mboundView0 = (com.ralbenex.commont.widget.card.CardConstraintLayout) bindings[0];
        // Clears any tag on the root card layout before setRootTag attaches this binding to the
        // root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag. executeBindings clears it, and requestRebind schedules
                // that call.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first binding pass runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Reports success for every id without storing the value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false; no field changes are watched.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clears the flags and leaves every view as it is.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
