/*
 * Concrete binding for fragment_beauty_camera that turns the inflated view tree into typed fields
 * and tracks whether a rebind is pending. mapBindings fills a 22-slot array, placing views by id
 * through sViewsWithIds and taking slots 0 and 1 from the layout's own tags. The second
 * constructor then casts each slot into the parent's fields. The layout declares no variables or
 * expressions, so a rebind only clears mDirtyFlags and executes the bindings of whichever stub
 * panels have been inflated.
 */
package com.ralbenex.beautycamera.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.beautycamera.R;

public class FragmentBeautyCameraBindingImpl extends FragmentBeautyCameraBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slots 0 (root) and 1
        // (touchMotionLayout) are not listed because they are found by tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.include_flash, 2);
        sViewsWithIds.put(R.id.include_delay, 3);
        sViewsWithIds.put(R.id.include_aspect_ratio, 4);
        sViewsWithIds.put(R.id.beautyCameraView, 5);
        sViewsWithIds.put(R.id.iv_back, 6);
        sViewsWithIds.put(R.id.iv_toggle, 7);
        sViewsWithIds.put(R.id.cameraSelectorList, 8);
        sViewsWithIds.put(R.id.iv_compare, 9);
        sViewsWithIds.put(R.id.iv_jiugongge, 10);
        sViewsWithIds.put(R.id.controller_bg, 11);
        sViewsWithIds.put(R.id.tv_beauty, 12);
        sViewsWithIds.put(R.id.beauty_switch, 13);
        sViewsWithIds.put(R.id.tv_take, 14);
        sViewsWithIds.put(R.id.stv_filter, 15);
        sViewsWithIds.put(R.id.stv_beauty, 16);
        sViewsWithIds.put(R.id.mode_selector, 17);
        sViewsWithIds.put(R.id.controller_layout, 18);
        sViewsWithIds.put(R.id.include_filter_stub, 19);
        sViewsWithIds.put(R.id.include_beauty_stub, 20);
        sViewsWithIds.put(R.id.iv_back_controller, 21);
    }
    // views
    @NonNull
    public final com.ralbenex.commont.adapter.ScaffoldLayout rootLayout;

    public FragmentBeautyCameraBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 slots: index 0 is the root layout, 1 is touchMotionLayout, and 2 to 21 come from the
        // id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    public FragmentBeautyCameraBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the parent's field type in the parent's parameter order; slots 20
        // and 19 are ViewStubs and are wrapped in ViewStubProxy before being passed.
        super(bindingComponent, root, 0
            , (com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView) bindings[5]
            , (com.ralbenex.beautycamera.widget.CustomSwitchView) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (com.ralbenex.commont.widget.ShapeView) bindings[11]
            , (android.widget.FrameLayout) bindings[18]
            , (android.view.View) bindings[4]
            , (androidx.databinding.ViewStubProxy) new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[20])
            , (android.view.View) bindings[3]
            , (androidx.databinding.ViewStubProxy) new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[19])
            , (android.view.View) bindings[2]
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[6]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[9]
            , (com.ralbenex.beautycamera.widget.ClickDelegateImageView) bindings[10]
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[7]
            , (com.ralbenex.beautycamera.widget.IndicatorTextView) bindings[17]
            , (com.ralbenex.beautycamera.widget.TouchMotionLayout) bindings[1]
            , (com.ralbenex.beautycamera.widget.ClickDelegateSuperTextView) bindings[16]
            , (com.ralbenex.beautycamera.widget.ClickDelegateSuperTextView) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[14]
            );
        // Gives each proxy this binding as its container, which the proxy uses to bind the panel
        // layout when its stub inflates.
        this.includeBeautyStub.setContainingBinding(this);
        this.includeFilterStub.setContainingBinding(this);
        this.rootLayout = (com.ralbenex.commont.adapter.ScaffoldLayout) bindings[0];
        // Clears the tags that mapBindings used to find slots 0 and 1.
        this.rootLayout.setTag(null);
        this.touchMotionLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // mDirtyFlags starts with all bits set, and this call from the constructor reduces
                // it to the single bit used here; because there are no variables, any non-zero
                // value means a rebind is pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables, so any id is reported as set and nothing is stored.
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
        // A stub that has not been inflated has no binding yet and is skipped; inflated panels are
        // executed on every rebind of this binding.
        if (includeBeautyStub.getBinding() != null) {
            executeBindingsOn(includeBeautyStub.getBinding());
        }
        if (includeFilterStub.getBinding() != null) {
            executeBindingsOn(includeFilterStub.getBinding());
        }
    }
    //dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
