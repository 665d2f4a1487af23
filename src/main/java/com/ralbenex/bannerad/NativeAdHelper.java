/*
 * Implements the AdHelper hooks with empty bodies. setupAdView ignores its container, index, unit
 * id and placeholder, and release and attachLifecycle do nothing. isAdReady returns false, so
 * callers that check it never see an ad as ready.
 */
package com.ralbenex.bannerad;

import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.ralbenex.commont.ad.AdHelper;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

public final class NativeAdHelper extends AdHelper {

    public final void setupAdView(@NonNull2 FrameLayout container,
                                  int index,
                                  @NonNull2 String mUnitId,
                                  @Nullable Drawable failedPlaceholder) {
    }

    @Override
    public void release() {
    }

    @Override
    public void attachLifecycle(@NonNull2 LifecycleOwner lifecycleOwner) {
    }

    @Override
    public boolean isAdReady() {
        return false;
    }
}
