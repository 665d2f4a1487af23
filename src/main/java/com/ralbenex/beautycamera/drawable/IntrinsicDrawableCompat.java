/*
 * Wraps a drawable and reports the width and height of size as its intrinsic size, whatever the
 * wrapped drawable itself reports; drawing and all other calls are left to the wrapper base class.
 */
package com.ralbenex.beautycamera.drawable;

import android.graphics.drawable.Drawable;
import android.util.Size;

import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class IntrinsicDrawableCompat extends DrawableWrapperCompat {
    public static final int $stable = 8;

    /**
     * Fixed at construction; both intrinsic getters read it again on each call.
     */
    @NonNull2
    public final Size size;

    public IntrinsicDrawableCompat(@NonNull2 Size size, @Nullable Drawable drawable) {
        super(drawable);
        this.size = size;
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicHeight() {
        return this.size.getHeight();
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicWidth() {
        return this.size.getWidth();
    }
}
