package com.ralbenex.newphotofix.ui.controller

import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationVector1D

/**
 * The height animation of the smooth tool's tab area as its controller drives it: the value now,
 * the target (0 collapsed, a third of the full height for the other tab, the full height
 * expanded) and the animation towards it.
 */
interface SmoothAnimaScope {
    fun currentValue(): Int

    /** Animates to [targetValue], calling [function] on every frame. */
    suspend fun animateToTarget(function: AnimationScope<Int, AnimationVector1D>.() -> Unit)

    fun targetValue(): Int

    fun fullValue(): Int

    fun isAnimating(): Boolean

    /** Animates to [targetValue] with no work per frame. */
    suspend fun animate() = animateToTarget {}
}
