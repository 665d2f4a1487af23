/*
 * Concrete binding for dialog_questionnaire. A static id map gives each view a slot in the array
 * that mapBindings fills, and the constructor hands those slots to the parent's fields. After that
 * the dirty flag only records whether a rebind is pending. executeBindings clears the flag without
 * changing any view.
 */
package com.ralbenex.exporter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.card.CardTextView;
import com.ralbenex.exporter.R;

public class DialogQuestionnaireBindingImpl extends DialogQuestionnaireBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    public static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;
        // Slot 0 is reserved for the root, so the ids map to 1 through 7; that is why mapBindings
        // is asked for 8 slots.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.icon, 1);
        viewIdMap.put(R.id.close, 2);
        viewIdMap.put(R.id.title, 3);
        viewIdMap.put(R.id.content, 4);
        viewIdMap.put(R.id.whatsApp, 5);
        viewIdMap.put(R.id.email, 6);
        viewIdMap.put(R.id.start, 7);
    }

    @NonNull
    public final ConstraintLayout mboundView0;

    // status bit map
    public long mDirtyFlags = -1L;

    public DialogQuestionnaireBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includedLayouts, viewIdMap));
    }
    public DialogQuestionnaireBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow the id map, not field order: closeButton takes slot 2 (R.id.close),
        // iconImage slot 1 (R.id.icon), startButton slot 7 (R.id.start), so a change to the map
        // must be mirrored here.
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[6]
            , (ImageView) bindings[1]
            , (CardTextView) bindings[7]
            , (TextView) bindings[3]
            , (TextView) bindings[5]
            );
        // The root ConstraintLayout sits in slot 0 and is kept here because the parent class has
        // no field for it.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // invalidate target bindings
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // -1 at field init, 1 after the constructor's invalidateAll, 0 after executeBindings;
            // any nonzero value means a rebind is pending.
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
