/*
 * Concrete binding for dialog_save_quality_custom. A static id map places six views in slots 1
 * through 6, and mapBindings fills a seven-slot array with the root at slot 0. The constructor
 * passes those slots to the parent's fields. The dirty flag records a pending rebind, and
 * executeBindings clears it without touching any view.
 */
package com.ralbenex.exporter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.ralbenex.exporter.R;
import com.ralbenex.exporter.widget.SaveProgressBar;

public class DialogSaveQualityCustomBindingImpl extends DialogSaveQualityCustomBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        // The map order decides the slots: title 1, saveProgressBar 2, cancel 3, confirm 4, and
        // the two dividers 5 and 6.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.title, 1);
        viewIdMap.put(R.id.saveProgressBar, 2);
        viewIdMap.put(R.id.cancel, 3);
        viewIdMap.put(R.id.confirm, 4);
        viewIdMap.put(R.id.horizontal_dividing, 5);
        viewIdMap.put(R.id.vertical_dividing, 6);
    }

    @NonNull
    public final ConstraintLayout mboundView0;

    // status bit map
    public long mDirtyFlags = -1L;

    public DialogSaveQualityCustomBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includedLayouts, viewIdMap));
    }
    public DialogSaveQualityCustomBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are read from those slots, for example cancelButton from 3 and saveProgressBar
        // from 2, so reordering the map needs matching changes here.
        super(bindingComponent, root, 0
            , (AutoFitTextView) bindings[3]
            , (AutoFitTextView) bindings[4]
            , (View) bindings[5]
            , (SaveProgressBar) bindings[2]
            , (TextView) bindings[1]
            , (View) bindings[6]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // invalidate target bindings
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag is pending; the constructor's invalidateAll sets 1 and
            // executeBindings resets it to 0.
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
