package unnamed

import com.ralbenex.bodybeautify.controller.onekey.data.KeyframeSet

/**
 * Each setter adds a keyframe under a fixed id from 200 to 208, with a start and an end value
 * (start defaults to 0, the end value to 100).
 */
@DslScope
class OneKeyBeautyAdjust : KeyframeSet(2) {
    fun setSmooth(start: Float = 0f, value: Float = 100f) = addKeyframe(200, start, value)

    fun setWhiten(start: Float = 0f, value: Float = 100f) = addKeyframe(201, start, value)

    fun setSharpen(start: Float = 0f, value: Float = 100f) = addKeyframe(202, start, value)

    fun setContrast(start: Float = 0f, value: Float = 100f) = addKeyframe(203, start, value)

    fun setBrightness(start: Float = 0f, value: Float = 100f) = addKeyframe(204, start, value)

    fun setSaturation(start: Float = 0f, value: Float = 100f) = addKeyframe(205, start, value)

    fun setTint(start: Float = 0f, value: Float = 100f) = addKeyframe(206, start, value)

    fun setVignette(start: Float = 0f, value: Float = 100f) = addKeyframe(207, start, value)

    fun setBlush(start: Float = 0f, value: Float = 100f) = addKeyframe(208, start, value)
}
