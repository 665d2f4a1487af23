/*
 * Each setter passes a fixed id to KeyframeSet.addKeyframe and returns its result, so the id, not
 * the method name, decides which face keyframe is added.
 */
package unnamed

import com.ralbenex.bodybeautify.controller.onekey.data.KeyframeSet

/**
 * Face group (4) of a one-key style: each setter adds a keyframe under its id from 400 to 411, from
 * start (default 0) to a signed value.
 */
@DslScope
class FaceGroupParameter : KeyframeSet(4) {
    /**
     * For example, setChin(value = 0.3f) adds keyframe 404 from 0 to 0.3. No setter checks its
     * range, and calling one twice calls addKeyframe twice with the same id.
     */
    fun setForehead(start: Float = 0f, value: Float) = addKeyframe(400, start, value)

    fun setNoseWidth(start: Float = 0f, value: Float) = addKeyframe(401, start, value)

    fun setEyeLine(start: Float = 0f, value: Float) = addKeyframe(402, start, value)

    fun setCheekbone(start: Float = 0f, value: Float) = addKeyframe(403, start, value)

    fun setChin(start: Float = 0f, value: Float) = addKeyframe(404, start, value)

    fun setMouthWidth(start: Float = 0f, value: Float) = addKeyframe(405, start, value)

    fun setJawline(start: Float = 0f, value: Float) = addKeyframe(406, start, value)

    fun setNoseBridge(start: Float = 0f, value: Float) = addKeyframe(407, start, value)

    fun setEyeSize(start: Float = 0f, value: Float) = addKeyframe(408, start, value)

    fun setTemple(start: Float = 0f, value: Float) = addKeyframe(409, start, value)

    fun setLowerFace(start: Float = 0f, value: Float) = addKeyframe(410, start, value)

    fun setFaceWidth(start: Float = 0f, value: Float) = addKeyframe(411, start, value)
}
