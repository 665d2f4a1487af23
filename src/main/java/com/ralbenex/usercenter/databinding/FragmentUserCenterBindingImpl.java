/*
 * Concrete binding for fragment_user_center. It assigns each id'd view a numbered slot, lets
 * mapBindings collect those views into a 20-element array, and passes the entries to the parent
 * constructor in parameter order. The root NestedScrollView fills slot 0 and is kept in its own
 * field. Nothing here stores a variable or observes a field, so a rebind only moves mDirtyFlags
 * between pending and clean under a lock on this binding.
 */
package com.ralbenex.usercenter.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralbenex.usercenter.R;

public class FragmentUserCenterBindingImpl extends FragmentUserCenterBinding  {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // With no included layouts, mapBindings has no nested bindings to build.
        sIncludes = null;
        // Maps view id to array slot. For example, R.id.ad_container maps to 19, so bindings[19]
        // becomes adContainer. Slot 0 is left for the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_my_center_back, 1);
        sViewsWithIds.put(R.id.hello, 2);
        sViewsWithIds.put(R.id.tv_login_title, 3);
        sViewsWithIds.put(R.id.btn_email_login, 4);
        sViewsWithIds.put(R.id.un_login_group, 5);
        sViewsWithIds.put(R.id.login_group, 6);
        sViewsWithIds.put(R.id.iv_profile_img, 7);
        sViewsWithIds.put(R.id.tv_profile_welcome, 8);
        sViewsWithIds.put(R.id.tv_profile_email, 9);
        sViewsWithIds.put(R.id.tv_user_id, 10);
        sViewsWithIds.put(R.id.rl_vip_card, 11);
        sViewsWithIds.put(R.id.tv_vip_title, 12);
        sViewsWithIds.put(R.id.tv_vip_content, 13);
        sViewsWithIds.put(R.id.tv_f_vip_tip, 14);
        sViewsWithIds.put(R.id.btn_vip_open, 15);
        sViewsWithIds.put(R.id.setting_group, 16);
        sViewsWithIds.put(R.id.stv_instagram, 17);
        sViewsWithIds.put(R.id.ll_personal_sign_out, 18);
        sViewsWithIds.put(R.id.ad_container, 19);
    }
    // views
    @NonNull
    public final androidx.core.widget.NestedScrollView rootScrollView;

    public FragmentUserCenterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the highest slot (19) plus one, so the array holds the root at index 0 and all
        // nineteen mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    public FragmentUserCenterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which matches onFieldChange. Each cast
        // index must equal the slot given to that view's id above.
        super(bindingComponent, root, 0
            , (com.belroro.ads.AdBannerView) bindings[19]
            , (com.ralbenex.commont.widget.card.CardTextView) bindings[4]
            , (com.ralbenex.commont.widget.card.CardTextView) bindings[15]
            , (android.widget.TextView) bindings[2]
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[1]
            , (android.widget.ImageView) bindings[7]
            , (com.ralbenex.commont.widget.card.CardTextView) bindings[18]
            , (androidx.constraintlayout.widget.Group) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.recyclerview.widget.RecyclerView) bindings[16]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[17]
            , (android.widget.TextView) bindings[14]
            , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (androidx.constraintlayout.widget.Group) bindings[5]
            );
        this.rootScrollView = (androidx.core.widget.NestedScrollView) bindings[0];
        // Clears the root's plain view tag after mapBindings has used it to find the views.
        this.rootScrollView.setTag(null);
        // Records this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 1 keeps hasPendingBindings true until executeBindings clears it. The lock
                // keeps this write and that clear from interleaving.
                mDirtyFlags = 0x1L;
        }
        // Runs after the lock is released; executeBindings takes the same lock.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing and returns true for any id and value.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so no change ever calls for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so a rebind only marks the binding clean.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
