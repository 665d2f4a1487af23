/*
 * Fragment base whose content is a data binding from getLayoutId: createContent inflates it,
 * createContentView hands its root on as the fragment view, and onContentDestroyed unbinds it.
 * Subclasses reach it through requireBinding or getBindingOrNull and may pad the root by the
 * system bar insets with applyWindowInsets.
 */
package com.ralbenex.commont.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
public abstract class BaseViewDataBindingFragment<DB extends ViewDataBinding> extends BaseFragment<DB> {
    // Compose stability marker
    public static final int $stable = 8;

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    @Nullable
    public View createContentView(@NonNull DB content) {
        return content.getRoot();
    }


    @Override
    @Nullable
    public DB createContent(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // A layout id of 0 means there is no layout to inflate, so null is returned instead of a
        // binding.
        if (layoutId == 0) {
            return null;
        }
        // The container only supplies layout params for the root; attachToRoot is false, so the
        // root is not added to it here.
        return (DB) DataBindingUtil.inflate(inflater, layoutId, container, false);
    }

    @NonNull
    public final DB requireBinding() {
        DB binding = getContent();
        if (binding != null) {
            return binding;
        }
        // Failure path when no binding is present; the message is the class's canonical name
        // followed by " not bind view!".
        NullPointerErrors.throwNullPointer(getClass().getCanonicalName(), " not bind view!");
        return null;
    }

    @Nullable
    public final DB getBindingOrNull() {
        return getContent();
    }

    @Override
    public void onContentDestroyed(@NonNull DB content) {
        content.unbind();
    }

    // Default-argument bridge: bit 0 of the mask defaults consumeInsets to false
    public static void applyWindowInsets$default(BaseViewDataBindingFragment baseViewDataBindingFragment, ViewDataBinding viewDataBinding, boolean z, int i, Object obj) {
        // A non-null trailing object marks a super call, which this bridge rejects by throwing.
        if (obj == null) {
            if ((i & 1) != 0) {
                z = false;
            }
            baseViewDataBindingFragment.applyWindowInsets(viewDataBinding, z);
            return;
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: applyWindowInsets");
    }

    public final void applyWindowInsets(@NonNull DB dBinding, boolean z) {
        // A view holds one such listener, so a later call on the same root replaces this one and
        // its consumeInsets choice.
        ViewCompat.setOnApplyWindowInsetsListener(dBinding.getRoot(), (view, windowInsets) -> {

            return applyWindowInsets$lambda$0(z, view, windowInsets);
        });
    }

    public static WindowInsetsCompat applyWindowInsets$lambda$0(boolean z, View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Replaces the root's own padding with the system bar insets, e.g. a 24 px status bar and
        // a 48 px bottom navigation bar give padding (0, 24, 0, 48); when consuming, the returned
        // insets are reduced by the same amounts, so those edges read 0.
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        if (z) {
            return windowInsets.inset(insets);
        }
        return windowInsets;
    }
}
