/*
 * Builds the forget_phone_layout binding from an eight-slot map and keeps the included toolbar
 * binding in step with it. The bindings constructor reorders the slots into the base constructor's
 * name-ordered parameters, registers the toolbar as a child, keeps the root as a LinearLayout and
 * marks everything dirty. invalidateAll sets dirty flag 0x2, and a toolbar-wide change reported
 * through onFieldChange sets 0x1. Both are cleared in executeBindings, which then runs the
 * toolbar's bindings. Lifecycle owner, invalidation and pending checks are also passed on to the
 * toolbar.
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
 * An implementation of {@link ForgetPhoneLayoutBinding} which stores dirty flags.
 */
public class ForgetPhoneLayoutBindingImpl extends ForgetPhoneLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Eight slots: 0 is the root, 1 the included toolbar, 2–7 the views with ids below. The
        // size must equal the count given to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        // Declares that the root (index 0) includes toolbar_layout, whose binding is put in slot
        // 1.
        sIncludes.setIncludes(0,
                new String[]{"toolbar_layout"},
                new int[]{1},
                new int[]{R.layout.toolbar_layout});

        sViewsWithIds = new SparseIntArray();
        // Slot numbers differ from the base constructor's order; the bindings constructor maps,
        // for example, et_code at slot 4 to the first argument etCode.
        sViewsWithIds.put(R.id.tv_info, 2);
        sViewsWithIds.put(R.id.et_name, 3);
        sViewsWithIds.put(R.id.et_code, 4);
        sViewsWithIds.put(R.id.tv_code, 5);
        sViewsWithIds.put(R.id.et_psd, 6);
        sViewsWithIds.put(R.id.tv_confirm, 7);
    }
    /**
     * Slot 0 cast to LinearLayout; a root of another view type would throw ClassCastException
     * here.
     */
    @NonNull
    public final LinearLayout rootLayout;
    /**
     * Starts at -1, so hasPendingBindings is true until executeBindings first runs.
     */
    public long dirtyFlags = -1L;

    public ForgetPhoneLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent,
                                       @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8,
                sIncludes, sViewsWithIds));
    }

    public ForgetPhoneLayoutBindingImpl(DataBindingComponent bindingComponent, View root,
                                       Object[] bindings) {
        // Local field count 1 reserves observer id 0 for the toolbar; the casts pick slots 4, 3,
        // 6, 1, 5, 7, 2 to fit the parameter order.
        super(bindingComponent, root, 1
                , (EditText) bindings[4]
                , (EditText) bindings[3]
                , (EditText) bindings[6]
                , (ToolbarLayoutBinding) bindings[1]
                , (TextView) bindings[5]
                , (TextView) bindings[7]
                , (TextView) bindings[2]
        );

        // Makes the toolbar a child binding, so its changes reach onFieldChange and it is executed
        // along with this one.
        setContainedBinding(this.toolbar);

        this.rootLayout = (LinearLayout) bindings[0];
        // The root's tag was only needed by mapBindings and is cleared afterwards.
        this.rootLayout.setTag(null);

        // Stores this binding on the root, so binding the same view again returns this instance.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full-invalidation flag; 0x1 is kept for toolbar changes from
            // onToolbarChanged.
            dirtyFlags = 0x2L;
        }
        // The toolbar is invalidated too, so a full refresh also reaches the included views.
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the toolbar also counts, even when this binding's own flags are 0.
        if (toolbar.hasPendingBindings()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables, so every id is accepted and the value is ignored.
        boolean variableSet = true;
        return variableSet;

    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Keeps the toolbar's observers on the same lifecycle as this page.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the toolbar, is observed; any other id returns false.
        switch (localFieldId) {
            case 0:
                return onToolbarChanged((ToolbarLayoutBinding) object, fieldId);
        }
        return false;
    }

    private boolean onToolbarChanged(ToolbarLayoutBinding Toolbar, int fieldId) {
        // Reacts only to BR._all, a change to every property; specific field ids return false and
        // do not mark the binding dirty.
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
        // With no expressions of its own, the binding's only work is running the toolbar's pending
        // bindings.
        executeBindingsOn(toolbar);
    }
}
