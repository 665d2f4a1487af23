/*
 * Turns an inflated fragment_main tree into the typed references of FragmentMainBinding. A static
 * table maps each view id to a slot; the first constructor has ViewDataBinding.mapBindings walk
 * the view tree and fill a 48-slot array, and the second casts each slot to its view type and
 * passes it up. The layout binds no variables or expressions, so a dirty flag is the only state:
 * construction sets it, a rebind is scheduled, and executeBindings just clears it.
 */
package com.ralbenex.telsatec.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.telsatec.R;

public class FragmentMainBindingImpl extends FragmentMainBinding {

    /**
     * Null, so mapBindings creates no nested bindings for include tags.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view id to slot; slot 0 is absent because mapBindings places the tagged root there.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    /**
     * The layout's root FrameLayout from slot 0, kept here because the parent class has no field
     * for it.
     */
    @NonNull
    public final FrameLayout mboundView0;
    /**
     * Nonzero means a rebind is pending. It starts at -1, but the constructor's invalidateAll sets
     * it to 1 before the object is returned, and executeBindings sets it to 0.
     */
    public long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        // Slots run from 1 to 47 in the order below; with root slot 0 that gives the 48 passed to
        // mapBindings. A new id entry needs that count raised and the slot passed to the super
        // constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dropDown_layout, 1);
        sViewsWithIds.put(R.id.scroll_layout, 2);
        sViewsWithIds.put(R.id.layout, 3);
        sViewsWithIds.put(R.id.main_big_image, 4);
        sViewsWithIds.put(R.id.iv_pro, 5);
        sViewsWithIds.put(R.id.iv_setting, 6);
        sViewsWithIds.put(R.id.ic_help, 7);
        sViewsWithIds.put(R.id.icon_ad, 8);
        sViewsWithIds.put(R.id.iv_instagram, 9);
        sViewsWithIds.put(R.id.sign_in_image, 10);
        sViewsWithIds.put(R.id.sign_in_text, 11);
        sViewsWithIds.put(R.id.free_vip_image, 12);
        sViewsWithIds.put(R.id.free_vip_text, 13);
        sViewsWithIds.put(R.id.bg_discount_information, 14);
        sViewsWithIds.put(R.id.iv_email_point, 15);
        sViewsWithIds.put(R.id.tv_discount_information, 16);
        sViewsWithIds.put(R.id.iv_right_arrow, 17);
        sViewsWithIds.put(R.id.tv_featured_functions, 18);
        sViewsWithIds.put(R.id.iv_function_photo_eraser, 19);
        sViewsWithIds.put(R.id.iv_function_photo_fix, 20);
        sViewsWithIds.put(R.id.iv_function_portrait_beauty, 21);
        sViewsWithIds.put(R.id.function_list_group, 22);
        sViewsWithIds.put(R.id.function_list, 23);
        sViewsWithIds.put(R.id.tv_more_features, 24);
        sViewsWithIds.put(R.id.more_features_list, 25);
        sViewsWithIds.put(R.id.your_photos_ad_stub, 26);
        sViewsWithIds.put(R.id.tv_edit_your_photos, 27);
        sViewsWithIds.put(R.id.tv_all_photos, 28);
        sViewsWithIds.put(R.id.edit_photos_list, 29);
        sViewsWithIds.put(R.id.album_permission_tip, 30);
        sViewsWithIds.put(R.id.album_permission_request, 31);
        sViewsWithIds.put(R.id.tv_delete_recent_content, 32);
        sViewsWithIds.put(R.id.tv_album, 33);
        sViewsWithIds.put(R.id.tv_show_all_album, 34);
        sViewsWithIds.put(R.id.album_list, 35);
        sViewsWithIds.put(R.id.tv_tutorial, 36);
        sViewsWithIds.put(R.id.tv_show_all_tutorial, 37);
        sViewsWithIds.put(R.id.tutorial_list, 38);
        sViewsWithIds.put(R.id.tv_inspired, 39);
        sViewsWithIds.put(R.id.inspired_list, 40);
        sViewsWithIds.put(R.id.bottom_ad_stub, 41);
        sViewsWithIds.put(R.id.mask_layout, 42);
        sViewsWithIds.put(R.id.dropDown_des_layout, 43);
        sViewsWithIds.put(R.id.btn_search, 44);
        sViewsWithIds.put(R.id.iv_search, 45);
        sViewsWithIds.put(R.id.tv_search, 46);
        sViewsWithIds.put(R.id.suspension_ad_stub, 47);
    }

    @SuppressWarnings("unchecked")
    public FragmentMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an Object[48]; a slot whose id is absent from the inflated tree
        // stays null and reaches its field as null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }


    public FragmentMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the parent's parameter order, not in slot order: album_list sits in
        // slot 35 but is the first view argument. The local field count is 0 because no observable
        // fields are tracked.
        super(bindingComponent, root, 0
                , (androidx.recyclerview.widget.RecyclerView) bindings[35]
                , (com.ralbenex.commont.widget.card.CardTextView) bindings[31]
                , (android.widget.TextView) bindings[30]
                , (android.view.View) bindings[14]
                , (com.ralbenex.commont.ad.CenterFrameLayout) bindings[41]
                , (com.ralbenex.commont.widget.card.CardConstraintLayout) bindings[44]
                , (android.widget.LinearLayout) bindings[43]
                , (com.ralbenex.telsatec.widget.DropDownLayout) bindings[1]
                , (androidx.recyclerview.widget.RecyclerView) bindings[29]
                , (com.ralbenex.commont.widget.card.CardImageView) bindings[12]
                , (com.ralbenex.commont.widget.card.CardTextView) bindings[13]
                , (androidx.recyclerview.widget.RecyclerView) bindings[23]
                , (android.widget.FrameLayout) bindings[22]
                , (android.widget.ImageView) bindings[7]
                , (android.widget.ImageView) bindings[8]
                , (androidx.recyclerview.widget.RecyclerView) bindings[40]
                , (android.widget.ImageView) bindings[15]
                , (android.widget.ImageView) bindings[19]
                , (android.widget.ImageView) bindings[20]
                , (android.widget.ImageView) bindings[21]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[17]
                , (android.widget.ImageView) bindings[45]
                , (android.widget.ImageView) bindings[6]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
                , (com.ralbenex.commont.remoteBanner.RemoteBannerView) bindings[4]
                , (android.widget.FrameLayout) bindings[42]
                , (androidx.recyclerview.widget.RecyclerView) bindings[25]
                , (androidx.core.widget.NestedScrollView) bindings[2]
                , (com.ralbenex.commont.widget.card.CardImageView) bindings[10]
                , (com.ralbenex.commont.widget.card.CardTextView) bindings[11]
                , (com.ralbenex.commont.ad.CenterFrameLayout) bindings[47]
                , (androidx.recyclerview.widget.RecyclerView) bindings[38]
                , (android.widget.TextView) bindings[33]
                , (android.widget.TextView) bindings[28]
                , (android.widget.TextView) bindings[32]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
                , (android.widget.TextView) bindings[27]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[39]
                , (android.widget.TextView) bindings[24]
                , (android.widget.TextView) bindings[46]
                , (android.widget.TextView) bindings[34]
                , (android.widget.TextView) bindings[37]
                , (android.widget.TextView) bindings[36]
                , (android.widget.FrameLayout) bindings[26]
        );
        // Slot 0 holds the root, which mapBindings finds by its tag rather than through
        // sViewsWithIds.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the tag that let mapBindings recognise the root.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so DataBindingUtil.getBinding(root) can return it
        // later.
        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings.
        invalidateAll();
    }

    /**
     * Sets the flag under the object's lock and then requests a rebind outside it; requestRebind
     * schedules executeBindings for a later frame rather than running it at once.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * Reads the flag under the same lock that writers use. Right after construction the flag is 1,
     * so this returns true until the scheduled executeBindings sets it to 0.
     */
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

    /**
     * Returns false for every call: with a local field count of 0, no observable is registered
     * that could report a change.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Only clears the dirty flag. The layout binds no expressions, so nothing on the views is
     * updated here.
     */
    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

}
