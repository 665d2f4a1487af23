/*
 * Binds the views of the save screen's layout to typed fields for the data-binding library. The
 * static table maps view ids to slots in a 40-entry array, and mapBindings fills that array from
 * the inflated root, with slot 0 holding the root itself. The second constructor casts each slot
 * into the superclass fields and then marks the binding dirty. No variables or observable fields
 * are bound, so executeBindings only clears the dirty flag, and hasPendingBindings reports whether
 * that flag is still set.
 */
package com.ralbenex.exporter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.exporter.R;

public class FragmentSaveBindingImpl extends FragmentSaveBinding {

    /**
     * Null because this layout passes no included layouts to mapBindings.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are slot indices in the bindings array. Slot 0 is not
        // listed because it holds the root, which the constructor casts to FrameLayout as
        // contentFrame. Adding a view needs three matching changes: an entry here, a larger slot
        // count in the first constructor, and a cast in the super call.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_back, 1);
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.iv_help_me, 3);
        sViewsWithIds.put(R.id.view2, 4);
        sViewsWithIds.put(R.id.tv_save_format, 5);
        sViewsWithIds.put(R.id.tv_save_format_content, 6);
        sViewsWithIds.put(R.id.hsv_save_format, 7);
        sViewsWithIds.put(R.id.rg_save_format, 8);
        sViewsWithIds.put(R.id.btn_save_jpg, 9);
        sViewsWithIds.put(R.id.btn_save_png, 10);
        sViewsWithIds.put(R.id.btn_save_heic, 11);
        sViewsWithIds.put(R.id.tv_save_size, 12);
        sViewsWithIds.put(R.id.tv_save_size_content, 13);
        sViewsWithIds.put(R.id.view3, 14);
        sViewsWithIds.put(R.id.hsv_save_size, 15);
        sViewsWithIds.put(R.id.rg_save_size, 16);
        sViewsWithIds.put(R.id.btn_save_size_normal, 17);
        sViewsWithIds.put(R.id.btn_save_size_max, 18);
        sViewsWithIds.put(R.id.btn_save_size_customer, 19);
        sViewsWithIds.put(R.id.save_group_jpeg, 20);
        sViewsWithIds.put(R.id.rv_format_size, 21);
        sViewsWithIds.put(R.id.tv_save_quality, 22);
        sViewsWithIds.put(R.id.tv_save_quality_content, 23);
        sViewsWithIds.put(R.id.view5, 24);
        sViewsWithIds.put(R.id.hsv_save_quality, 25);
        sViewsWithIds.put(R.id.rg_save_quality, 26);
        sViewsWithIds.put(R.id.btn_save_medium, 27);
        sViewsWithIds.put(R.id.btn_save_highest, 28);
        sViewsWithIds.put(R.id.btn_save_quality_custom, 29);
        sViewsWithIds.put(R.id.view4, 30);
        sViewsWithIds.put(R.id.tv_save_export, 31);
        sViewsWithIds.put(R.id.tv_save_export_content, 32);
        sViewsWithIds.put(R.id.rv_save_functions, 33);
        sViewsWithIds.put(R.id.save_group_vip, 34);
        sViewsWithIds.put(R.id.imageView3, 35);
        sViewsWithIds.put(R.id.textView15, 36);
        sViewsWithIds.put(R.id.textView16, 37);
        sViewsWithIds.put(R.id.btn_save_vip, 38);
        sViewsWithIds.put(R.id.ad_one, 39);
    }

    /**
     * Entry point used with an already inflated root: mapBindings walks the view tree under root
     * and fills the slots described by sViewsWithIds.
     */
    public FragmentSaveBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 40 must be one more than the largest index in sViewsWithIds, which is 39 for ad_one;
        // a smaller count would leave that slot out of range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 40, sIncludes, sViewsWithIds));
    }
    /**
     * The casts follow the superclass constructor's parameter order, not slot order. For example,
     * bindings[11] (btn_save_heic) is passed second, right after the ad banner in slot 39. The 0
     * is the number of local observable fields, and there are none.
     */
    public FragmentSaveBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.belroro.ads.AdBannerView) bindings[39]
            , (com.ralbenex.exporter.widget.SaveButton2) bindings[11]
            , (com.ralbenex.exporter.widget.SaveButton2) bindings[28]
            , (com.ralbenex.exporter.widget.SaveButton2) bindings[9]
            , (com.ralbenex.exporter.widget.SaveButton2) bindings[27]
            , (com.ralbenex.exporter.widget.SaveButton2) bindings[10]
            , (com.ralbenex.exporter.widget.SaveButton2) bindings[29]
            , (com.ralbenex.exporter.widget.SaveButton2) bindings[19]
            , (com.ralbenex.exporter.widget.SaveButton2) bindings[18]
            , (com.ralbenex.exporter.widget.SaveButton2) bindings[17]
            , (android.widget.TextView) bindings[38]
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.HorizontalScrollView) bindings[7]
            , (android.widget.HorizontalScrollView) bindings[25]
            , (android.widget.HorizontalScrollView) bindings[15]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RadioGroup) bindings[8]
            , (android.widget.RadioGroup) bindings[26]
            , (android.widget.LinearLayout) bindings[16]
            , (androidx.recyclerview.widget.RecyclerView) bindings[21]
            , (com.ralbenex.exporter.widget.RoundEdgeRecyclerView) bindings[33]
            , (androidx.constraintlayout.widget.Group) bindings[20]
            , (androidx.constraintlayout.widget.Group) bindings[34]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[2]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[30]
            , (android.view.View) bindings[24]
            );
        // Resets the root frame's tag to null before setRootTag records this binding against root.
        this.contentFrame.setTag(null);
        setRootTag(root);
        // Sets the dirty flag so the first rebind runs executeBindings once.
        invalidateAll();
    }

    /**
     * Sets the single dirty bit while holding the lock, then requests a rebind after releasing it.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true from construction, or from any invalidateAll call, until executeBindings resets
     * the flag to 0.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any variable id and reports true, although nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * No observable fields are registered, so there is never a change to react to.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * There are no expressions to evaluate. Zeroing the flag is the whole effect, and it is what
     * makes hasPendingBindings return false afterwards.
     */
    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
