package unnamed

import com.ralbenex.bodybeautify.controller.onekey.data.KeyframeSet

/** Skin group (1) of a one-key style: its one parameter, 100, runs from start to value. */
@DslScope
class SkinGroupParameter : KeyframeSet(1) {
    fun setIntensity(start: Float = 0f, value: Float = 100f) = addKeyframe(100, start, value)
}
