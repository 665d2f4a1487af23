/*
 * Concrete binding for fragment_export_video, whose root is a NestedScrollView. Construction maps
 * the view tree into fourteen slots, casts thirteen of them into the parent constructor, and
 * requests one rebind. With no variables or expressions, executeBindings only clears the pending
 * flag that invalidateAll set.
 */
package com.ralbenex.exporter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belroro.ads.AdBannerView;
import com.ralbenex.exporter.R;
import com.ralbenex.exporter.widget.SimpleFlowRowLayout;
import com.ralbenex.exporter.widget.button.SaveCheckButtonGroup;
import com.google.android.material.imageview.ShapeableImageView;

public class FragmentExportVideoBindingImpl extends FragmentExportVideoBinding {

    /**
     * Null because no included layouts are declared.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to array slots, with slot 0 as the root. For example, R.id.save maps to 7, and
     * view[7] is cast to ComposeView for saveCompose. R.id.frame_rate maps to 6, which becomes
     * frameRateGroup.
     */
    @Nullable    public static final SparseIntArray sViewsWithIds;
    
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.option_layout, 3);
        sViewsWithIds.put(R.id.format, 4);
        sViewsWithIds.put(R.id.size, 5);
        sViewsWithIds.put(R.id.frame_rate, 6);
        sViewsWithIds.put(R.id.save, 7);
        sViewsWithIds.put(R.id.save_group_vip, 8);
        sViewsWithIds.put(R.id.vip_bg_image, 9);
        sViewsWithIds.put(R.id.vip_app_name, 10);
        sViewsWithIds.put(R.id.vip_sub_description, 11);
        sViewsWithIds.put(R.id.btn_save_vip, 12);
        sViewsWithIds.put(R.id.ad_one, 13);
    }
    
    // views
    @NonNull
    public final NestedScrollView rootScrollView;
    
    // Notifies when updates to the bindings are pending.
    public long dirtyFlags = -1L;
    public FragmentExportVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Fourteen slots: the root plus the thirteen registered ids, which is one above the
        // highest index, 13.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    public FragmentExportVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] view) {
        // The indexes must agree with sViewsWithIds. A mismatch assigns the wrong view or throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (AdBannerView) view[13]
            , (ImageView) view[1]
            , (TextView) view[12]
            , (SaveCheckButtonGroup) view[4]
            , (SaveCheckButtonGroup) view[6]
            , (SimpleFlowRowLayout) view[3]
            , (ComposeView) view[7]
            , (Group) view[8]
            , (SaveCheckButtonGroup) view[5]
            , (TextView) view[2]
            , (TextView) view[10]
            , (ShapeableImageView) view[9]
            , (TextView) view[11]
            );
        this.rootScrollView = (NestedScrollView) view[0];
        // Clears the root's tag after mapping. setRootTag then links this binding to root so it
        // can be found later.
        this.rootScrollView.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit covers the only binding group. requestRebind is called after the lock is
                // released.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until the next executeBindings resets the flag.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Reports success for any id while storing nothing.
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change causes a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Only resets the pending flag, because nothing is bound.
            this.dirtyFlags = 0;
        }
    }
}
