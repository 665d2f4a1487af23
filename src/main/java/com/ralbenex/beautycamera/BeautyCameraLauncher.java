/*
 * Exposes one shared INSTANCE whose launch method passes the given Context to
 * BeautyCameraCameraActivity.Companion.start, which opens the camera screen.
 */
package com.ralbenex.beautycamera;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class BeautyCameraLauncher {
    public static final int stabilityFlag = 0;

    @NonNull2
    public static final BeautyCameraLauncher INSTANCE = new BeautyCameraLauncher();

    public final void launch(@NonNull2 Context context) {
        BeautyCameraCameraActivity.Companion.start(context);
    }
}
