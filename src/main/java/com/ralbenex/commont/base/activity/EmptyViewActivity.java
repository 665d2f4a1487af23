package com.ralbenex.commont.base.activity;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;

import unnamed.NonNull2;
import unnamed.Nullable3;

@StabilityInferred(parameters = 0)
public abstract class EmptyViewActivity extends BaseActivity<Unit> {
    public static final int $stable = 8;

    @Override
    public void releaseBinding(@NonNull2 Unit unit) {
        // No view to release.
    }

    @Override
    @Nullable3
    public Unit createBinding(@NonNull2 LayoutInflater inflater, @Nullable3 Bundle bundle) {
        // There is no binding object for this kind of activity.
        return null;
    }

    /**
     * Sets no content view, so each subclass decides what the window shows.
     */
    @Override
    public void setupContentView(@Nullable3 Bundle bundle) {}
}
