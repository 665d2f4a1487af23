/*
 * Binds the fragment_cloud_new layout. A static table maps 19 view ids to slots 1 through 19, and
 * the constructor resolves all 20 slots and passes the views to FragmentCloudNewBinding in its
 * alphabetical parameter order. The root ConstraintLayout stays in slot 0 and is kept in
 * mboundView0. The layout has no variables, so the only state is a dirty flag: invalidateAll sets
 * it, hasPendingBindings reads it, and executeBindings resets it.
 */
package com.ralbenex.telsatec.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.telsatec.R;

public class FragmentCloudNewBindingImpl extends FragmentCloudNewBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The slot values index the array from mapBindings. For example, R.id.only_wifi maps to 14
        // and reaches the onlyWifi SwitchCompat as bindings[14].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.back, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.rlLoad, 3);
        sViewsWithIds.put(R.id.iv_pro, 4);
        sViewsWithIds.put(R.id.account_type_tag, 5);
        sViewsWithIds.put(R.id.account_type, 6);
        sViewsWithIds.put(R.id.space_tag, 7);
        sViewsWithIds.put(R.id.space, 8);
        sViewsWithIds.put(R.id.image_count_tag, 9);
        sViewsWithIds.put(R.id.image_count, 10);
        sViewsWithIds.put(R.id.video_count_tag, 11);
        sViewsWithIds.put(R.id.video_count, 12);
        sViewsWithIds.put(R.id.only_wifi_tag, 13);
        sViewsWithIds.put(R.id.only_wifi, 14);
        sViewsWithIds.put(R.id.backups, 15);
        sViewsWithIds.put(R.id.backups_image, 16);
        sViewsWithIds.put(R.id.recovery, 17);
        sViewsWithIds.put(R.id.recovery_image, 18);
        sViewsWithIds.put(R.id.goto_vip, 19);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentCloudNewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twenty slots: the root at 0 plus ids up to R.id.goto_vip at 19.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    public FragmentCloudNewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The first argument, accountType, is bindings[6], not bindings[1], because arguments
        // follow field order. back is bindings[1], and gotoVip is bindings[19].
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[1]
            , (com.ralbenex.commont.widget.card.CardConstraintLayout) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (com.ralbenex.commont.widget.card.CardTextView) bindings[19]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[4]
            , (androidx.appcompat.widget.SwitchCompat) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (com.ralbenex.commont.widget.card.CardConstraintLayout) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            );
        // The root is not listed in sViewsWithIds; mapBindings always puts it at slot 0.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Attaches this binding to the root so it can be found again from that view.
        setRootTag(root);
        // Narrows the initial all-ones flag to 1 and queues the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 stands for the whole binding, since there is nothing finer to track.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true until executeBindings has run after the latest invalidation.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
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
            // Resetting the flag under the lock is the entire binding pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
