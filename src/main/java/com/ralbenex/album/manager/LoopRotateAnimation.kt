package com.ralbenex.album.manager

import android.view.animation.RotateAnimation

/**
 * The album tiles' edit-mode wobble: a turn of up to [MAX_DEGREES] about the view's centre.
 * The adapter's interpolator swings the fraction between -1 and 1, so the tile rocks both ways.
 */
class LoopRotateAnimation : RotateAnimation(
    0f, MAX_DEGREES,
    RELATIVE_TO_SELF, 0.5f,
    RELATIVE_TO_SELF, 0.5f
) {
    companion object {
        const val MAX_DEGREES = 3f
    }
}
