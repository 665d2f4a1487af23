/*
 * Builds FragmentSplashGuideBinding from an inflated fragment_splash_guide tree. mapBindings fills
 * a five-slot array using the id table, and the second constructor casts slots 1 to 4 into the
 * parent's fields while keeping the root ConstraintLayout from slot 0. With no variables or
 * expressions, only a dirty flag is tracked; it is set on construction and cleared by
 * executeBindings.
 */
package com.ralbenex.telsatec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.telsatec.R;

public class FragmentSplashGuideBindingImpl extends FragmentSplashGuideBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ConstraintLayout mboundView0;

    /**
     * Starts at -1, but invalidateAll in the constructor sets it to 1; it reads 0 only after
     * executeBindings.
     */
    public long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 4, plus the root in slot 0, give the count of 5 passed to mapBindings.
        sViewsWithIds.put(R.id.view_pager, 1);
        sViewsWithIds.put(R.id.skip, 2);
        sViewsWithIds.put(R.id.indicator, 3);
        sViewsWithIds.put(R.id.experience_now, 4);
    }

    @SuppressWarnings("unchecked")
    public FragmentSplashGuideBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }


    public FragmentSplashGuideBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.ralbenex.commont.widget.card.CardTextView) bindings[4]
                , (com.ralbenex.commont.widget.magicindicator.LineMagicIndicator) bindings[3]
                , (com.ralbenex.commont.widget.card.CardTextView) bindings[2]
                , (androidx.viewpager2.widget.ViewPager2) bindings[1]
        );
        // The root is found by its tag rather than through the id table, so it has no entry there.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Lets DataBindingUtil.getBinding find this object from the root view.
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
        // Returns true from construction until executeBindings has cleared the flag.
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

    @Override
    public void executeBindings() {
        // Clears the flag; no view property is set because the layout binds no expressions.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

}
