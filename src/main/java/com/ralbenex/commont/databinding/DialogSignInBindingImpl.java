/*
 * Turns the sign-in dialog's inflated hierarchy into the typed fields of its base binding. The id
 * table assigns eighteen views to slots 1 to 18, and mapBindings fills a nineteen-slot array with
 * the root LinearLayout at slot 0. The array constructor casts each slot and hands it to the base
 * constructor. After tagging the root, the constructor marks the binding dirty. With no variables
 * or observed fields, executeBindings only clears that mark.
 */
package com.ralbenex.commont.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;

public class DialogSignInBindingImpl extends DialogSignInBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each put ties a view id to a fixed array index. The index, not the order of these calls,
        // decides where a view is found. A new id needs a new slot and a larger count in
        // mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_one, 1);
        sViewsWithIds.put(R.id.title_two, 2);
        sViewsWithIds.put(R.id.free_tag, 3);
        sViewsWithIds.put(R.id.content_layout, 4);
        sViewsWithIds.put(R.id.content_title_one, 5);
        sViewsWithIds.put(R.id.content_title_two, 6);
        sViewsWithIds.put(R.id.day_list, 7);
        sViewsWithIds.put(R.id.claim_reward, 8);
        sViewsWithIds.put(R.id.video_sign_in, 9);
        sViewsWithIds.put(R.id.point_one, 10);
        sViewsWithIds.put(R.id.sign_tip_one, 11);
        sViewsWithIds.put(R.id.point_two, 12);
        sViewsWithIds.put(R.id.sign_tip_two, 13);
        sViewsWithIds.put(R.id.point_three, 14);
        sViewsWithIds.put(R.id.sign_tip_three, 15);
        sViewsWithIds.put(R.id.left_clip, 16);
        sViewsWithIds.put(R.id.right_clip, 17);
        sViewsWithIds.put(R.id.close, 18);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout mboundView0;

    public DialogSignInBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 19 is eighteen id slots plus the root, and it must stay one above the largest
        // slot in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    public DialogSignInBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's alphabetical order, so slots are read out of
        // sequence. claimReward is slot 8, close is slot 18, and titleOne, slot 1, comes
        // sixteenth.
        super(bindingComponent, root, 0
            , (com.ralbenex.commont.widget.card.CardTextView) bindings[8]
            , (com.ralbenex.commont.widget.ClickAnimImageView) bindings[18]
            , (com.ralbenex.commont.widget.card.CardConstraintLayout) bindings[4]
            , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[5]
            , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[6]
            , (com.ralbenex.commont.signin.SignInView) bindings[7]
            , (android.widget.ImageView) bindings[3]
            , (com.ralbenex.commont.widget.ShapeView) bindings[16]
            , (com.ralbenex.commont.widget.ShapeView) bindings[10]
            , (com.ralbenex.commont.widget.ShapeView) bindings[14]
            , (com.ralbenex.commont.widget.ShapeView) bindings[12]
            , (com.ralbenex.commont.widget.ShapeView) bindings[17]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (com.ralbenex.commont.widget.autofit.AutoFitTextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (com.ralbenex.commont.widget.card.CardTextView) bindings[9]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The base class has no field for the root, so it is kept here. Its tag is cleared before
        // the binding attaches itself to the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
