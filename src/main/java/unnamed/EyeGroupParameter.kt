package unnamed

import com.ralbenex.bodybeautify.controller.onekey.data.KeyframeSet

/**
 * Eye group (3) of a one-key style: each setter adds a keyframe under its id from 300 to 307, from
 * start (default 0) to value (default 100).
 */
@DslScope
class EyeGroupParameter : KeyframeSet(3) {
    fun setLidHeight(start: Float = 0f, value: Float = 100f) = addKeyframe(300, start, value)

    fun setEyeGlow(start: Float = 0f, value: Float = 100f) = addKeyframe(301, start, value)

    fun setCornerLift(start: Float = 0f, value: Float = 100f) = addKeyframe(302, start, value)

    fun setLidWidth(start: Float = 0f, value: Float = 100f) = addKeyframe(303, start, value)

    fun setBrowWidth(start: Float = 0f, value: Float = 100f) = addKeyframe(304, start, value)

    fun setBrowHeight(start: Float = 0f, value: Float = 100f) = addKeyframe(305, start, value)

    fun setLashLength(start: Float = 0f, value: Float = 100f) = addKeyframe(306, start, value)

    fun setIrisSize(start: Float = 0f, value: Float = 100f) = addKeyframe(307, start, value)
}
