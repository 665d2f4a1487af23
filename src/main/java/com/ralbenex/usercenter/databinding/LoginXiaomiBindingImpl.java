/*
 * Concrete binding for login_xiaomi, and the only one here that writes values into views. The
 * constructor resolves views through mapBindings and marks the dirty bit. The first
 * executeBindings after that then loads the app name into appName and the app icon into ivAppIcon
 * through BindingAdapters. The bit is shared by invalidateAll, hasPendingBindings and
 * executeBindings under the object's lock, so each invalidateAll causes one more load.
 */
package com.ralbenex.usercenter.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.codeutils.AiEffectProcessor;
import com.ralbenex.usercenter.R;

import unnamed.BindingAdapters;

public class LoginXiaomiBindingImpl extends LoginXiaomiBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The id-mapped views start at slot 3, because slots 1 and 2 hold ivAppIcon and appName,
        // which carry bound values and are mapped without an id entry.
        sViewsWithIds.put(R.id.iv_back, 3);
        sViewsWithIds.put(R.id.btn_xm_login, 4);
        sViewsWithIds.put(R.id.tv_xm_login, 5);
        sViewsWithIds.put(R.id.other_login_way, 6);
        sViewsWithIds.put(R.id.cb_user_agreement, 7);
        sViewsWithIds.put(R.id.tv_user_agreement, 8);
    }
    // views
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public LoginXiaomiBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root in slot 0, the two bound views in slots 1 and 2, and the six id-mapped
        // views in slots 3 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public LoginXiaomiBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument reads its own slot in the parent's parameter order. For example, appName
        // reads bindings[2] and ivAppIcon reads bindings[1]; a mismatch would cast the wrong view.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.CheckBox) bindings[7]
            , (android.widget.ImageView) bindings[1]
            , (com.ralbenex.commont.widget.card.CardImageView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tags that marked appName and ivAppIcon during mapping, after the parent
        // constructor has stored both views.
        this.appName.setTag(null);
        this.ivAppIcon.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // setRootTag stores this binding on root, after the root's own tag was cleared.
        setRootTag(root);
        // Sets bit 0x1L, which the next executeBindings needs in order to load the name and icon.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag, and it is the one executeBindings tests before
                // loading.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value is pending, including the all-ones value present before the
            // constructor's invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing, and reports success for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so only invalidateAll can start a new load.
        return false;
    }


    @Override
    public void executeBindings() {
        // Copies and clears the flags under the lock, then works on the copy outside it, so an
        // invalidateAll during the load sets the bit again and triggers another pass instead of
        // being lost. For example, after construction the copy is 1 and the load runs; a second
        // call with no invalidateAll in between sees 0 and does nothing.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // fill in the app name and icon once after invalidation
        if ((dirtyFlags & 0x1L) != 0) {
            BindingAdapters.loadText(this.appName, AiEffectProcessor.getAppName());
            BindingAdapters.loadImage(this.ivAppIcon, AiEffectProcessor.getAppIcon());
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
