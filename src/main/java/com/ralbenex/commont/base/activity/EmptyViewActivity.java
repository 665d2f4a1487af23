/*
 * Base for activities without a view: the binding type is Unit, createBinding returns null, and
 * setupContentView does nothing, so this class sets no content.
 */
package com.ralbenex.commont.base.activity;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;


@StabilityInferred(parameters = 0)
public abstract class EmptyViewActivity extends BaseActivity<Unit> {
    public static final int $stable = 8;

    @Override
    public void releaseBinding(@NonNull Unit unit) {
        // No view to release.
    }

    @Override
    @Nullable
    public Unit createBinding(@NonNull LayoutInflater inflater, @Nullable Bundle bundle) {
        return null;
    }

    @Override
    public void setupContentView(@Nullable Bundle bundle) {}
}
