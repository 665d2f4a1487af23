/*
 * Concrete binding for dialog_save_custom. A static id map assigns each of the nine views a slot,
 * and mapBindings fills a ten-slot array with the root at slot 0. The constructor then hands the
 * slots to the parent's fields. After that only the dirty flag changes, because executeBindings
 * clears it and sets nothing on the views.
 */
package com.ralbenex.exporter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.ralbenex.exporter.R;

public class DialogSaveCustomBindingImpl extends DialogSaveCustomBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        // Ids map to slots 1 through 9 and slot 0 holds the root, which gives the count of 10
        // passed to mapBindings.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.title, 1);
        viewIdMap.put(R.id.textView12, 2);
        viewIdMap.put(R.id.ed_save_width, 3);
        viewIdMap.put(R.id.textView13, 4);
        viewIdMap.put(R.id.ed_save_height, 5);
        viewIdMap.put(R.id.cancel, 6);
        viewIdMap.put(R.id.confirm, 7);
        viewIdMap.put(R.id.horizontal_dividing, 8);
        viewIdMap.put(R.id.vertical_dividing, 9);
    }

    @NonNull
    public final ConstraintLayout mboundView0;

    // status bit map
    public long mDirtyFlags = -1L;

    public DialogSaveCustomBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, viewIdMap));
    }
    public DialogSaveCustomBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from argument order: edSaveHeight takes slot 5 (R.id.ed_save_height),
        // edSaveWidth slot 3 (R.id.ed_save_width), cancel slot 6 and confirm slot 7.
        super(bindingComponent, root, 0
            , (AutoFitTextView) bindings[6]
            , (AutoFitTextView) bindings[7]
            , (EditText) bindings[5]
            , (EditText) bindings[3]
            , (View) bindings[8]
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[1]
            , (View) bindings[9]
            );
        // The root ConstraintLayout comes from slot 0 and is held only in this class.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // invalidate target bindings
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A nonzero value means pending: -1 from the initializer, 1 after invalidateAll, 0
            // after executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
