/*
 * Turns an inflated guide_group tree into GuideGroupBinding. mapBindings fills a four-slot array,
 * and the constructor wraps slots 1 to 3 in ViewStubProxy objects and passes slot 0 as rootLayout.
 * Each proxy is linked back to this binding so content inflated from a stub is bound with the same
 * component, and executeBindings forwards to whichever stub bindings exist. The layout has no
 * variables, so this class's only own state is the dirty flag.
 */
package com.ralbenex.telsatec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.ralbenex.telsatec.R;

public class GuideGroupBindingImpl extends GuideGroupBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    /**
     * Nonzero while a rebind is pending; it is -1 at first and 1 once the constructor calls
     * invalidateAll.
     */
    public long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Three stubs plus the root in slot 0 give the count of 4 passed to mapBindings; the root
        // needs no entry because it is found by its tag.
        sViewsWithIds.put(R.id.guide_page_1, 1);
        sViewsWithIds.put(R.id.guide_page_2, 2);
        sViewsWithIds.put(R.id.guide_page_splash, 3);
    }

    @SuppressWarnings("unchecked")
    public GuideGroupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }


    public GuideGroupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , new ViewStubProxy((ViewStub) bindings[1])
                , new ViewStubProxy((ViewStub) bindings[2])
                , new ViewStubProxy((ViewStub) bindings[3])
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        );
        // Runs after super because the fields are only assigned there. Each proxy is given this
        // binding, so the binding it creates on inflation uses the same component.
        this.guidePage1Stub.setContainingBinding(this);
        this.guidePage2Stub.setContainingBinding(this);
        this.guidePageSplashStub.setContainingBinding(this);

        // rootLayout is bindings[0], the root itself, so this clears the tag that marked it for
        // mapBindings.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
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

    /**
     * Clears the flag, then runs the pending bindings of each stub whose content has a binding. A
     * stub not yet inflated has a null binding and is skipped; for example, after only
     * guide_page_1 is inflated, exactly one executeBindingsOn call is made.
     */
    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        if (guidePage1Stub.getBinding() != null) {
            executeBindingsOn(guidePage1Stub.getBinding());
        }
        if (guidePage2Stub.getBinding() != null) {
            executeBindingsOn(guidePage2Stub.getBinding());
        }
        if (guidePageSplashStub.getBinding() != null) {
            executeBindingsOn(guidePageSplashStub.getBinding());
        }
    }

}
