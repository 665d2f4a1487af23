/*
 * Specializes BaseActivity to use a ComposeView as its binding: subclasses build the view in
 * createComposeView, and releasing the binding disposes the view's composition.
 */
package com.ralbenex.commont.base.activity;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.platform.ComposeView;

@StabilityInferred(parameters = 0)
public abstract class BaseComposeActivity extends BaseActivity<ComposeView> {
    public static final int stableParamBits;

    static {
        stableParamBits = 8;
    }

    @Override
    public void releaseBinding(@NonNull ComposeView view) {
        // Disposes the composition so the released view holds no composed content.
        view.disposeComposition();
    }

    /**
     * The binding of a compose screen is the ComposeView that the subclass creates.
     */
    @Override
    @Nullable
    public ComposeView createBinding(@NonNull LayoutInflater inflater, @Nullable Bundle bundle) {
        return createComposeView(inflater, bundle);
    }

    @Nullable
    public abstract ComposeView createComposeView(@NonNull LayoutInflater inflater, @Nullable Bundle savedInstanceState);
}
