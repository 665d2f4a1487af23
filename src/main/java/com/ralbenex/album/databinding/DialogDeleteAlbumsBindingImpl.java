/*
 * Supplies the concrete binding for the delete-albums dialog. Here the root is a plain
 * ConstraintLayout in slot 0, and the card layout in slot 1 is a separate child exposed as
 * mainContentLayout. The constructor maps the tree into a seven-entry array, passes slots 1 to 6
 * to the parent, tags the root and schedules a first rebind. That rebind only clears the dirty
 * flag, because no variables or observed fields exist.
 */
package com.ralbenex.album.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.album.R;

public class DialogDeleteAlbumsBindingImpl extends DialogDeleteAlbumsBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 1 is taken by the inner card layout, so the root is the only view left in slot 0.
        // Example: R.id.line maps to slot 4, which is cast to ShapeView as lineView.
        sViewsWithIds.put(R.id.main_content_layout, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.content, 3);
        sViewsWithIds.put(R.id.line, 4);
        sViewsWithIds.put(R.id.delete, 5);
        sViewsWithIds.put(R.id.cancel, 6);
    }
    @NonNull
    public final ConstraintLayout mboundView0;

    public DialogDeleteAlbumsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 7 is the root slot plus six mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public DialogDeleteAlbumsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.ralbenex.commont.widget.card.CardTextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (com.ralbenex.commont.widget.ShapeView) bindings[4]
            , (com.ralbenex.commont.widget.card.CardConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Slot 0 holds the root view, cast here to ConstraintLayout. A root of another class would
        // throw ClassCastException during construction.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Attaches this binding to the root view so DataBindingUtil.getBinding can find it later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 marks that a binding pass is due. requestRebind schedules executeBindings
                // rather than calling it directly.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from construction until the first executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts any variable id without storing the value.
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Resets the flags and changes no view.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
