// Stand-in for the RenderScript Intrinsics Replacement Toolkit (com.google.android.renderscript),
// which no registry serves: the pixel range that Toolkit calls take.
package com.google.android.renderscript

/** A rectangle of pixels: x in [startX, endX), y in [startY, endY). */
data class Range2d(val startX: Int, val endX: Int, val startY: Int, val endY: Int)
