/*
 * Implements the dialog_invite_friends binding by resolving the layout's views once and handing
 * them to the parent constructor; there are no variables or expressions to evaluate. A static
 * table maps each view id to a slot from 1 to 20 in the array that mapBindings fills from the root
 * view, and slot 0 holds the root LinearLayout. The two-argument constructor calls mapBindings
 * with 21 slots and forwards the array to the array constructor. The dirty-flag methods only track
 * whether a rebind is pending, and executeBindings clears that flag without touching any view.
 */
package com.ralbenex.commont.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;

public class DialogInviteFriendsBindingImpl extends DialogInviteFriendsBinding {

    /**
     * No included layouts are mapped, so null is passed to mapBindings.
     */
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each index here must match the bindings[] position read in the array constructor; for
        // example, R.id.close is slot 20 and becomes the close field.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.left_tag, 1);
        sViewsWithIds.put(R.id.right_tag, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.state_layout, 4);
        sViewsWithIds.put(R.id.state_title, 5);
        sViewsWithIds.put(R.id.vip_tag, 6);
        sViewsWithIds.put(R.id.point_task, 7);
        sViewsWithIds.put(R.id.task, 8);
        sViewsWithIds.put(R.id.point_state, 9);
        sViewsWithIds.put(R.id.state, 10);
        sViewsWithIds.put(R.id.state_value, 11);
        sViewsWithIds.put(R.id.vip_privilege, 12);
        sViewsWithIds.put(R.id.vip_privilege_layout, 13);
        sViewsWithIds.put(R.id.vip_privilege_one, 14);
        sViewsWithIds.put(R.id.vip_privilege_two, 15);
        sViewsWithIds.put(R.id.vip_privilege_three, 16);
        sViewsWithIds.put(R.id.now, 17);
        sViewsWithIds.put(R.id.bottom_tip_one, 18);
        sViewsWithIds.put(R.id.bottom_tip_two, 19);
        sViewsWithIds.put(R.id.close, 20);
    }
    /**
     * Kept separately because the parent class has no field for the root; its tag is cleared in
     * the constructor.
     */
    @NonNull
    public final LinearLayout mboundView0;

    public DialogInviteFriendsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 21 slots are the root at slot 0 plus the 20 id slots numbered 1 to 20.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    public DialogInviteFriendsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields, so nothing observable is registered; this matches onFieldChange
        // always returning false.
        super(bindingComponent, root, 0
            , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[18]
            , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[19]
            , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[20]
            , (android.widget.ImageView) bindings[1]
            , (com.ralbenex.commont.widget.card.CardTextView) bindings[17]
            , (com.ralbenex.commont.widget.ShapeView) bindings[9]
            , (com.ralbenex.commont.widget.ShapeView) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[5]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (com.ralbenex.commont.widget.card.CardConstraintLayout) bindings[13]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[14]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[16]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[15]
            , (android.widget.ImageView) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's tag is cleared before setRootTag registers this binding on the root view, and
        // invalidateAll then schedules the first rebind.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag bit used. The field initializer sets every bit, but it runs
                // before the constructor body, so by the end of construction invalidateAll has
                // already replaced that value with 0x1.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flag under the same lock that invalidateAll and executeBindings write
            // under; any non-zero value means a rebind is pending.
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
            // Only resets the flag, because no bound expressions exist; hasPendingBindings reports
            // false afterward until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
