/*
 * Maps each level to a from/to float pair in insertion order; adding an existing level overwrites
 * its pair.
 */
package com.ralbenex.bodybeautify.controller.onekey.data

abstract class KeyframeSet(
    val styleId: Int = 0
) {
    val keyframes = LinkedHashMap<Int, FloatPair>()

    fun addKeyframe(level: Int, start: Float = 0f, end: Float = 100f) {
        keyframes[level] = FloatPair(start, end)
    }

    data class FloatPair(val from: Float, val to: Float)
}
