/*
 * Binds the user-info layout: a toolbar include plus twenty-one rows and labels located by id.
 * mapBindings fills a 23-slot array, and the constructor passes it to the superclass in that
 * class's parameter order. The only nested binding is the toolbar in slot 1; it is registered as a
 * child and receives invalidation, pending checks, the lifecycle owner and execution. dirtyFlags
 * uses 0x2 for a full invalidation and 0x1 for a change to the whole toolbar, and every change to
 * it is made under this object's lock.
 */
package com.ralbenex.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.ralbenex.usercenter.R;

import unnamed.BR;

/**
 * An implementation of {@link UserInfoLayoutBinding} which stores dirty flags.
 */
public class UserInfoLayoutBindingImpl extends UserInfoLayoutBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // 23 slots: root at 0, toolbar include at 1, and ids in slots 2 to 22.
        sIncludes = new ViewDataBinding.IncludedLayouts(23);
        sIncludes.setIncludes(0, new String[]{"toolbar_layout"}, new int[]{1}, new int[]{R.layout.toolbar_layout});

        // Slots 2 to 22 are assigned in order of the rows and their labels, for example
        // ll_reset_phone at 6 with its labels tv_phone_status at 7 and tv_phone at 8. Each index
        // must match a cast in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_group, 2);
        sViewsWithIds.put(R.id.ll_reset_head, 3);
        sViewsWithIds.put(R.id.ll_reset_name, 4);
        sViewsWithIds.put(R.id.tv_nickname, 5);
        sViewsWithIds.put(R.id.ll_reset_phone, 6);
        sViewsWithIds.put(R.id.tv_phone_status, 7);
        sViewsWithIds.put(R.id.tv_phone, 8);
        sViewsWithIds.put(R.id.ll_reset_psd, 9);
        sViewsWithIds.put(R.id.ll_bind_wx, 10);
        sViewsWithIds.put(R.id.tv_wx_status, 11);
        sViewsWithIds.put(R.id.ll_bind_qq, 12);
        sViewsWithIds.put(R.id.tv_qq_status, 13);
        sViewsWithIds.put(R.id.ll_bind_hw, 14);
        sViewsWithIds.put(R.id.tv_hw_status, 15);
        sViewsWithIds.put(R.id.ll_bind_xm, 16);
        sViewsWithIds.put(R.id.tv_xm_status, 17);
        sViewsWithIds.put(R.id.ll_clearCache, 18);
        sViewsWithIds.put(R.id.tv_cacheSize, 19);
        sViewsWithIds.put(R.id.ll_logout, 20);
        sViewsWithIds.put(R.id.ll_signOut, 21);
        sViewsWithIds.put(R.id.tv_loginOut, 22);
    }

    /**
     * -1 until the constructor's invalidateAll sets it to 0x2.
     */
    public long dirtyFlags = -1L;
    @NonNull
    public final ConstraintLayout rootLayout;

    public UserInfoLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 23 must agree with the IncludedLayouts size and with the largest slot
        // index, 22, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }

    public UserInfoLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable local field, id 0, the toolbar. The indexes follow the superclass
        // parameter order, not slot order: the second argument is bindings[14], the ll_bind_hw
        // row, and the last is bindings[17], tv_xm_status.
        super(bindingComponent, root, 1
                , (ToolbarLayoutBinding) bindings[1]
                , (LinearLayout) bindings[14]
                , (LinearLayout) bindings[12]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[16]
                , (LinearLayout) bindings[18]
                , (LinearLayout) bindings[2]
                , (LinearLayout) bindings[20]
                , (LinearLayout) bindings[3]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[6]
                , (LinearLayout) bindings[9]
                , (LinearLayout) bindings[21]
                , (TextView) bindings[19]
                , (TextView) bindings[15]
                , (TextView) bindings[22]
                , (TextView) bindings[5]
                , (TextView) bindings[8]
                , (TextView) bindings[7]
                , (TextView) bindings[13]
                , (TextView) bindings[11]
                , (TextView) bindings[17]
        );

        // toolbarBinding was set by the superclass from bindings[1], so it can be registered here.
        setContainedBinding(this.toolbarBinding);

        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's tag from inflation before this binding tags the root view itself
        // below.
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the whole mask, so an earlier 0x1 toolbar bit is folded into the full
            // invalidation.
            dirtyFlags = 0x2L;
        }
        toolbarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock, after this binding's own mask is found to be 0.
        if (toolbarBinding.hasPendingBindings()) {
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
        // Passes the owner on so the included toolbar follows the same lifecycle as the screen.
        toolbarBinding.setLifecycleOwner(lifecycleOwner);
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
        // Example: with the mask at 0x2 after invalidateAll, a BR._all change from the toolbar
        // makes it 0x3; any other field id leaves the mask unchanged and returns false.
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
        // Clears the mask first and then runs the toolbar's pending bindings, which is the only
        // update this pass makes.
        executeBindingsOn(toolbarBinding);
    }
}
