/*
 * Specializes BaseActivity for data binding. The layout from getLayoutId is inflated with
 * DataBindingUtil.setContentView, which also makes it the activity content, and the binding is
 * unbound on release. applyWindowInsets pads the binding root by the system bar insets.
 * requireBinding returns the binding or fails with a null pointer error naming the class.
 */
package com.ralbenex.commont.base.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import unnamed.NullPointerErrors;

@StabilityInferred(parameters = 0)
public abstract class BaseViewDataBindingActivity<DB extends ViewDataBinding> extends BaseActivity<DB> {
    public static final int $stable = 8;

    /**
     * Pads the view by the system bar insets and, if requested, consumes them.
     */
    public static WindowInsetsCompat applyWindowInsets$lambda$0(boolean applyDown, View view, WindowInsetsCompat inset) {
        // For example, a 24 px status bar and a 48 px navigation bar give padding (0, 24, 0, 48).
        Insets insets = inset.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        if (applyDown) {
            // Consuming returns insets reduced by the bars, so child views are not padded for them
            // again.
            return inset.inset(insets);
        }
        return inset;
    }

    /**
     * Bit 0 of mask means applyDown was omitted and defaults to false; a non-null handler is
     * refused with an exception.
     */
    public static void applyWindowInsets$default(BaseViewDataBindingActivity activity, ViewDataBinding binding, boolean applyDown, int mask, Object handler) {
        if (handler == null) {
            // For example, mask 1 with applyDown true still passes false.
            activity.applyWindowInsets(binding, (mask & 1) != 0 ? false : applyDown);
            return;
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: applyWindowInsets");
    }

    public final void applyWindowInsets(@NonNull DB binding, boolean applyDown) {
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (view, inset) -> applyWindowInsets$lambda$0(applyDown, view, inset));
    }

    @NonNull
    public final DB requireBinding() {
        // Null before createBinding has run, or when getLayoutId returns 0.
        ViewDataBinding binding = (ViewDataBinding) getBinding();
        if (binding != null) {
            return (DB) binding;
        }
        NullPointerErrors.throwNullPointer(getClass().getCanonicalName(), " not bind view!");
        return null;
    }

    @Override
    public void releaseBinding(@NonNull DB binding) {
        binding.unbind();
    }

    @Override
    @Nullable
    public DB createBinding(@NonNull LayoutInflater inflater, @Nullable Bundle bundle) {
        int layoutRes = getLayoutId();
        // A layout id of 0 means there is no layout, so the binding stays null and requireBinding
        // fails.
        if (layoutRes != 0) {
            return DataBindingUtil.setContentView(this, layoutRes);
        }
        return null;
    }

    @LayoutRes
    public abstract int getLayoutId();
}
