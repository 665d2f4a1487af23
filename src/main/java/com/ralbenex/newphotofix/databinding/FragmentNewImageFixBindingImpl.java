/*
 * Concrete binding for fragment_new_image_fix: a static id table tells mapBindings where to put
 * each view, and the constructor hands the resulting array to the abstract base. A single dirty
 * flag tracks whether bindings are pending. No expressions are bound, so executeBindings only
 * clears that flag and the fragment variable is stored without causing a rebind.
 */
package com.ralbenex.newphotofix.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.newphotofix.R;

import unnamed.BR;

public class FragmentNewImageFixBindingImpl extends FragmentNewImageFixBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is kept for the root layout,
        // which the constructor reads as bindings[0].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image_gl_surface_view, 1);
        sViewsWithIds.put(R.id.pfv, 2);
        sViewsWithIds.put(R.id.cv_top_function, 3);
        sViewsWithIds.put(R.id.imagefix_hint_tv, 4);
        sViewsWithIds.put(R.id.cv_bottom_function, 5);
        sViewsWithIds.put(R.id.ad_container, 6);
    }
    /**
     * Starts with every bit set, so the binding counts as pending until executeBindings first
     * runs; invalidateAll then narrows it to 0x2.
     */
    public long mDirtyFlags = -1L;

    public FragmentNewImageFixBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Allocates seven slots: the root plus the six ids listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public FragmentNewImageFixBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.belroro.ads.AdBannerView) bindings[6]
            , (com.ralbenex.newphotofix.ui.PhotoFixConstraintLayout) bindings[0]
            , (androidx.compose.ui.platform.ComposeView) bindings[5]
            , (androidx.compose.ui.platform.ComposeView) bindings[3]
            , (com.ralbenex.newphotofix.ui.opengl.ImageGlSurfaceView) bindings[1]
            , (com.ralbenex.newphotofix.ui.HintView) bindings[4]
            , (com.ralbenex.newphotofix.ui.PhotoFixView) bindings[2]
            );
        // Clears the layout tag read during mapBindings; setRootTag then links this binding to the
        // root view.
        this.photoFixLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Marks the flag dirty, and requestRebind schedules executeBindings to clear it.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Any other id returns false, telling the caller this layout has no such variable.
        if (BR.imageFixFragment == variableId) {
            setImageFixFragment((com.ralbenex.newphotofix.ImageFixFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setImageFixFragment(@Nullable com.ralbenex.newphotofix.ImageFixFragment ImageFixFragment) {
        // Only stores the value; no dirty bit is set and no rebind is requested, since no
        // expression reads it.
        this.mImageFixFragment = ImageFixFragment;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With nothing to bind, clearing the flag is all that completes the pending work, so
            // hasPendingBindings then reports false.
            mDirtyFlags = 0;
        }
    }
}
