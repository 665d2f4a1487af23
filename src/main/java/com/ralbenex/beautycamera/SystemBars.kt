package com.ralbenex.beautycamera

import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * The camera pages' system bars: the navigation bar is hidden and comes back for a moment on a swipe from the edge.
 */
fun WindowInsetsControllerCompat.setupSystemBars() {
    hide(WindowInsetsCompat.Type.navigationBars())
    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
}
