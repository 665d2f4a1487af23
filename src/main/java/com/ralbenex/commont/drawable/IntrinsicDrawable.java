/*
 * Wraps a drawable and reports a fixed intrinsic width and height taken from the given Size
 * instead of the wrapped drawable's own. Views and layouts that size themselves from intrinsic
 * dimensions will use that Size. Drawing and every other call still go to the wrapped drawable.
 */
package com.ralbenex.commont.drawable;

import android.graphics.drawable.Drawable;
import android.util.Size;

import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class IntrinsicDrawable extends DrawableWrapperCompat {

    @Override
    public int getIntrinsicHeight() {
        // The wrapped drawable's intrinsic height is ignored.
        return intrinsicSize.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicSize.getWidth();
    }

    @NonNull2
    @Override
    public String toString() {
        // The output shows both the fixed size and the wrapped drawable.
        return "IntrinsicDrawable(intrinsicSize=" + this.intrinsicSize + ",drawable=" + this.getDrawable() + ")";
    }


    @NonNull2
    public final Size intrinsicSize;


    public IntrinsicDrawable(@Nullable Drawable drawable, @NonNull2 Size intrinsicSize) {
        super(drawable);
        this.intrinsicSize = intrinsicSize;
    }
}
