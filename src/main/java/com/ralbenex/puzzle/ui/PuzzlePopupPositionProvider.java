/*
 * Positions a popup without regard to its anchor bounds or layout direction: horizontally centred,
 * 15% of the way down the window, with both values packed into an IntOffset.
 */
package com.ralbenex.puzzle.ui;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.unit.IntOffset;
import androidx.compose.ui.unit.IntRect;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.compose.ui.window.PopupPositionProvider;

import kotlin.math.MathKt;

import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class PuzzlePopupPositionProvider implements PopupPositionProvider {
    public static final int stabilityFlag = 0;

    @Override
    public long calculatePosition_llwVHH4(@NonNull2 IntRect intRect, long windowSize, @NonNull2 LayoutDirection layoutDirection, long popupContentSize) {
        // Centered horizontally, placed at 15% of the window height
        int y = MathKt.roundToInt((((int) (windowSize & 4294967295L)) + 0) * 0.15f);
        // Widths sit in the high 32 bits, so a 1080-wide window and a 600-wide popup give x =
        // (1080 - 600) / 2 = 240.
        int x = (((int) (windowSize >> 32)) - ((int) (popupContentSize >> 32))) / 2;
        // Masking keeps y within the low 32 bits and leaves the high half for x.
        long yBits = ((long) y) & 4294967295L;
        return IntOffset.constructor_impl(yBits | (((long) x) << 32));
    }
}
