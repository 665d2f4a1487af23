/*
 * Builds the mine_page binding by finding the root and the thirteen id'd views in one walk over
 * the inflated tree and handing them to MinePageBinding. The layout binds no variables and
 * observes nothing, so its dirty-flag cycle is minimal. invalidateAll sets one flag and asks for a
 * rebind, executeBindings clears it, and hasPendingBindings reports whether it is still set.
 * sViewsWithIds and the casts in the three-argument constructor must agree on every slot index.
 */
package com.ralbenex.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.usercenter.R;

public class MinePageBindingImpl extends MinePageBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is kept for the root, so the
        // ids take slots 1 through 13.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_back, 1);
        sViewsWithIds.put(R.id.iv_code, 2);
        sViewsWithIds.put(R.id.ll_to_login, 3);
        sViewsWithIds.put(R.id.iv_head, 4);
        sViewsWithIds.put(R.id.iv_vip_user, 5);
        sViewsWithIds.put(R.id.tv_name, 6);
        sViewsWithIds.put(R.id.iv_isvip, 7);
        sViewsWithIds.put(R.id.iv_not_vip, 8);
        sViewsWithIds.put(R.id.tv_name_detail, 9);
        sViewsWithIds.put(R.id.tv_vip_name, 10);
        sViewsWithIds.put(R.id.tv_vip_detail, 11);
        sViewsWithIds.put(R.id.tv_open, 12);
        sViewsWithIds.put(R.id.rv_mine, 13);
    }
    // views
    @NonNull
    public final LinearLayout rootLayout;

    public MinePageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root's tree once and fills an array of 14 slots, the root plus the 13
        // ids; sIncludes is null because the layout includes nothing.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    public MinePageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast reads the slot that sViewsWithIds gave the view, e.g. ivHead comes from
        // R.id.iv_head at slot 4. A wrong slot throws ClassCastException or passes the wrong view.
        super(bindingComponent, root, 0
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[13]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[12]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[11]
            , (com.ralbenex.commont.widget.SuperTextView) bindings[10]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag on the top view found by mapBindings; setRootTag then tags root
        // with this binding so a later bind on it finds this instance.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first pass; until here mDirtyFlags still holds its all-ones initial value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag and stands for the whole layout.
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
            // No variables are declared, so nothing is stored and every id gets true.
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // False for any id, because no observable fields are registered.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // With no expressions to evaluate, clearing the flags under the lock is the whole
            // pass, and hasPendingBindings then returns false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
