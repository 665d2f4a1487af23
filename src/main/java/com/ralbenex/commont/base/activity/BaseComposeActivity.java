package com.ralbenex.commont.base.activity;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.platform.ComposeView;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public abstract class BaseComposeActivity extends BaseActivity<ComposeView> {
    public static final int stableParamBits;

    static {
        stableParamBits = 8;
    }

    /**
     * Disposes the composition when the binding is released, so it does not outlive the activity's
     * view.
     */
    @Override
    public void releaseBinding(@NonNull2 ComposeView view) {
        view.disposeComposition();
    }
}
