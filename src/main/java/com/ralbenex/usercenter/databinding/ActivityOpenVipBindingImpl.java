/*
 * Turns activity_open_vip's view tree into a binding. The static table gives vip_content slot 1,
 * mapBindings fills a two-slot array, and the private constructor hands slot 1 to the parent as
 * vipContent. The constructor then clears the root's mapping tag, registers itself on the root and
 * schedules a rebind, whose only effect is resetting mDirtyFlags.
 */
package com.ralbenex.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

/**
 * Uses two slots: root at 0, vipContent at 1. The layout has no variables.
 */
public class ActivityOpenVipBindingImpl extends ActivityOpenVipBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.vip_content, 1);
    }

    public ActivityOpenVipBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityOpenVipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // This stays true from construction until the scheduled executeBindings runs.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for every id, which tells the caller that nothing was set.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Declared last but initialized right after super() returns, so invalidateAll in the
     * constructor still overwrites the all-bits value (equal to -1L) with 1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
