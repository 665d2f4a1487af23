// Stand-in for the RenderScript Intrinsics Replacement Toolkit (com.google.android.renderscript),
// which no registry serves: only the blending modes the app calls.
package com.google.android.renderscript

/** Porter-Duff modes for Toolkit.blend; the result is written into the destination. */
enum class BlendingMode {
    /** destination = source */
    SRC,

    /** destination = source × destination alpha */
    SRC_IN,

    /** destination = destination × source alpha */
    DST_IN,
}
