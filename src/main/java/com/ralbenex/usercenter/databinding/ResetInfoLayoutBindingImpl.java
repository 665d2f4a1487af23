/*
 * Binds the reset-info layout. mapBindings locates its views once into a four-slot array that goes
 * to the superclass, and slot 1 holds the binding of the included toolbar. The bit mask dirtyFlags
 * tracks pending work: invalidateAll sets 0x2, a change to the whole toolbar ORs in 0x1, and
 * executeBindings clears the mask and then runs the toolbar's pending bindings. Invalidation and
 * the lifecycle owner are passed on to the toolbar, so both bindings rebind together.
 */
package com.ralbenex.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.ralbenex.usercenter.R;

import unnamed.BR;

/**
 * An implementation of {@link ResetInfoLayoutBinding} which stores dirty flags.
 */
public class ResetInfoLayoutBindingImpl extends ResetInfoLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Four slots. Slot 0 is the root layout, and its "toolbar_layout" include fills slot 1
        // with a binding for R.layout.toolbar_layout.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
                new String[]{"toolbar_layout"},
                new int[]{1},
                new int[]{R.layout.toolbar_layout});

        // Maps view ids to slots, so et_name lands in bindings[2] and tv_confirm lands in
        // bindings[3].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.et_name, 2);
        sViewsWithIds.put(R.id.tv_confirm, 3);
    }
    @NonNull
    public final LinearLayout rootLayout;
    /**
     * All bits start set, so the binding reads as pending until the constructor's invalidateAll
     * replaces the value with 0x2.
     */
    public long dirtyFlags = -1L;

    public ResetInfoLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
                                      @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4,
                sIncludes, sViewsWithIds));
    }

    public ResetInfoLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
                                      Object[] bindings) {
        // The 1 is the number of observable local fields, and id 0 is the one onFieldChange routes
        // to the toolbar. Each cast must match the slot map; for example, bindings[2] must be the
        // EditText for et_name.
        super(bindingComponent, root, 1
                , (EditText) bindings[2]
                , (ToolbarLayoutBinding) bindings[1]
                , (TextView) bindings[3]
        );

        // Registers the toolbar as a child binding so its updates run inside this binding's pass.
        setContainedBinding(this.toolbar);

        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);

        // Tags the root view with this binding so a later bind() on the same view can find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The flags are read under the lock, and the lock is released before the toolbar is
            // asked, so the two checks are not atomic together.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;

    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onToolbarChanged((ToolbarLayoutBinding) object, fieldId);
        }
        return false;
    }

    private boolean onToolbarChanged(ToolbarLayoutBinding Toolbar, int fieldId) {
        // Only BR._all, meaning every property changed, marks this binding dirty; any other field
        // id is reported as not handled.
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        executeBindingsOn(toolbar);
    }
}
