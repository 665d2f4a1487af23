/*
 * Binds the toolbar layout itself. It has no includes and no observed fields, so its three slots
 * (root, back button, title) come straight from the id map, and one dirty bit tracks invalidation.
 * executeBindings only clears that bit, and the bindings that include this one reach it through
 * their own invalidateAll, hasPendingBindings and executeBindingsOn.
 */
package com.ralbenex.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.usercenter.R;

/**
 * An implementation of {@link ToolbarLayoutBinding} which stores dirty flags.
 */
public class ToolbarLayoutBindingImpl extends ToolbarLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    /**
     * -1 marks everything pending until invalidateAll in the constructor sets 0x1.
     */
    public long dirtyFlags = -1L;

    public ToolbarLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
                                    @NonNull View root) {
        // Three slots: 0 is the root, 1 is R.id.back and 2 is R.id.tv_title, per the static map at
        // the end of the class.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3,
                sIncludes, sViewsWithIds));
    }

    public ToolbarLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
                                    Object[] bindings) {
        // The root ConstraintLayout from slot 0 becomes rootLayout, which the next step reads, so
        // the superclass must be set up first.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[0]
                , (CardImageView) bindings[1]
                , (TextView) bindings[2]
        );

        // rootLayout is set by the superclass constructor, so it can be used right after super
        // returns.
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        // Without child bindings there is nothing to pass on; this only schedules this binding's
        // own pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;

    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // No views change here; the pass only marks the binding as up to date.
            this.dirtyFlags = 0;
        }
    }

    static {
        // Assigned in this static block at the end of the class; both fields are set before any
        // constructor can read them, because class initialization finishes before the first
        // instance is built.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
    }
}
