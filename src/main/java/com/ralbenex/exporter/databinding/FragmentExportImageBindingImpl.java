/*
 * Concrete binding for fragment_export_image. Its constructor collects the layout's views into a
 * sixteen-slot array using the id table, casts fifteen of them into the parent constructor, and
 * schedules one rebind. There are no variables or expressions. The dirty flag only records whether
 * that single rebind is still pending.
 */
package com.ralbenex.exporter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belroro.ads.AdBannerView;
import com.ralbenex.commont.widget.card.CardTextView;
import com.ralbenex.exporter.R;
import com.ralbenex.exporter.widget.SimpleFlowRowLayout;
import com.ralbenex.exporter.widget.button.SaveCheckButtonGroup;

public class FragmentExportImageBindingImpl extends FragmentExportImageBinding {

    /**
     * Null because the layout has no included layouts.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its array slot, with slot 0 as the root. For example, R.id.btn_save_vip
     * maps to 14, and view[14] becomes saveVipButton. R.id.save_group_vip maps to 10, which
     * becomes vipGroup.
     */
    @Nullable    public static final SparseIntArray sViewsWithIds;
    
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.back, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.option_layout, 3);
        sViewsWithIds.put(R.id.format, 4);
        sViewsWithIds.put(R.id.size, 5);
        sViewsWithIds.put(R.id.quality, 6);
        sViewsWithIds.put(R.id.tag, 7);
        sViewsWithIds.put(R.id.tag_text, 8);
        sViewsWithIds.put(R.id.save, 9);
        sViewsWithIds.put(R.id.save_group_vip, 10);
        sViewsWithIds.put(R.id.vip_bg_image, 11);
        sViewsWithIds.put(R.id.vip_app_name, 12);
        sViewsWithIds.put(R.id.vip_sub_description, 13);
        sViewsWithIds.put(R.id.btn_save_vip, 14);
        sViewsWithIds.put(R.id.ad_one, 15);
    }
    
    // views
    @NonNull
    public final ConstraintLayout rootLayout;
    
    // Notifies when updates to the bindings are pending.
    public long dirtyFlags = -1L;
    public FragmentExportImageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Sixteen slots: the root plus the fifteen registered ids. The count must stay one above
        // the highest index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    public FragmentExportImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] view) {
        // The indexes here must match sViewsWithIds. For example, view[9], from R.id.save, is cast
        // to CardTextView for saveButton. A mismatch assigns the wrong view or throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (AdBannerView) view[15]
            , (ImageView) view[1]
            , (TextView) view[14]
            , (SaveCheckButtonGroup) view[4]
            , (SimpleFlowRowLayout) view[3]
            , (SaveCheckButtonGroup) view[6]
            , (CardTextView) view[9]
            , (Group) view[10]
            , (SaveCheckButtonGroup) view[5]
            , (View) view[7]
            , (TextView) view[8]
            , (TextView) view[2]
            , (TextView) view[12]
            , (ImageView) view[11]
            , (TextView) view[13]
            );
        this.rootLayout = (ConstraintLayout) view[0];
        // Clears the root's tag after mapping. setRootTag then links this binding to root for
        // later lookup.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the dirty bit and requests a rebind so executeBindings runs once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit covers the binding's only group. requestRebind happens outside the lock.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings resets the flag.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns true for any id without storing the value.
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields exist, so this never asks for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There is nothing to apply beyond resetting the pending flag.
            this.dirtyFlags = 0;
        }
    }
}
