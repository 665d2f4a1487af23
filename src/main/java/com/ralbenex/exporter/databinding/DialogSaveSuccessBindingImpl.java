/*
 * Concrete binding for dialog_save_success. On construction it maps the inflated view tree into an
 * array, passes five of those views to the parent constructor by index, and schedules one rebind.
 * The class declares no variables or binding expressions. Its dirty flag therefore only moves
 * between pending, after invalidateAll, and clean, after executeBindings.
 */
package com.ralbenex.exporter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.ShapeView;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.ralbenex.exporter.R;

public class DialogSaveSuccessBindingImpl extends DialogSaveSuccessBinding {

    /**
     * Null because the layout pulls in no included layouts.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array from mapBindings, where slot 0 is the root. For
     * example, R.id.ad_view maps to 2, and view[2] becomes adView.
     */
    @Nullable    public static final SparseIntArray sViewsWithIds;
    
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.ad_view, 2);
        sViewsWithIds.put(R.id.cancel, 3);
        sViewsWithIds.put(R.id.line, 4);
        sViewsWithIds.put(R.id.submit, 5);
    }
    
    // views
    @NonNull
    public final ConstraintLayout rootLayout;
    
    // Notifies when updates to the bindings are pending.
    public long dirtyFlags = -1L;
    public DialogSaveSuccessBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root plus the five ids registered above. A new id would need both a new
        // entry and a larger count.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public DialogSaveSuccessBindingImpl(DataBindingComponent bindingComponent, View root, Object[] view) {
        // The 0 means no observable fields are tracked. Each cast index must agree with
        // sViewsWithIds, or the wrong view or a ClassCastException results.
        super(bindingComponent, root, 0
            , (ImageView) view[2]
            , (AutoFitTextView) view[3]
            , (ShapeView) view[4]
            , (AutoFitTextView) view[5]
            , (SuperTextView) view[1]
            );
        this.rootLayout = (ConstraintLayout) view[0];
        // Clears the root's tag now that mapping is done. setRootTag then attaches this binding to
        // root so DataBindingUtil can find it later.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so executeBindings runs once on the next frame.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because there is only one group of bindings.
                // requestRebind is called after the lock is released.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from invalidateAll until the next executeBindings resets the flag.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts any id and reports success without storing anything.
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There are no expressions to apply, so this only clears the pending flag.
            this.dirtyFlags = 0;
        }
    }
}
