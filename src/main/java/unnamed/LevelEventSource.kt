package unnamed

import androidx.collection.mutableIntObjectMapOf

/**
 * The face-reshape levels as the render task reads them: the listener answers what each level is,
 * pushed keys (packed layer and level, layer -1 for all faces) mark the levels changed since the
 * last render, and the size limit caps the size the renderer works at.
 */
class LevelEventSource(val listener: LevelListener) : FacialRemodelingRenderTask.ParamProvider {

    interface LevelListener {
        fun isFixed(index: Int): Boolean

        fun matchesLevel(level: Int, index: Float): Boolean

        fun getCurrentIndex(): Int

        fun needsRefresh(): Boolean

        fun forEachLevel(minLevel: Int, consumer: (Int, Float) -> Unit)

        fun getValueForKey(key: Long): Float
    }

    /** Changed keys in the order pushed; a key pushed again keeps its first place. */
    private val changedKeys = LinkedHashSet<Long>()

    private var globalParams: FaceBeautyParams? = null

    /** Params of the faces that have levels of their own, with every level as that face sees it. */
    private val faceParams = mutableIntObjectMapOf<FaceBeautyParams>()

    var sizeLimit: PixelSize? = null
        private set

    @Synchronized
    fun push(key: Long) {
        changedKeys.add(key)
    }

    /** True while no pushed key waits for the next render. */
    @Synchronized
    fun isEmpty(): Boolean = changedKeys.isEmpty()

    fun setSizeLimit(limit: PixelSize) {
        sizeLimit = limit
    }

    /**
     * The first call reads every level from the listener; later calls apply only the pushed keys.
     * The render task gets copies (change counts included), so it can tell an older parameter
     * from a newer one.
     */
    @Synchronized
    override fun provide(): FacialRemodelingRenderParam {
        val global = globalParams ?: FaceBeautyParams().also { params ->
            listener.forEachLevel(-1) { level, value -> params.setEffectIntensityFloat(level, value) }
            for (face in 0 until listener.getCurrentIndex()) {
                if (listener.isFixed(face)) faceParams[face] = readFace(face)
            }
            globalParams = params
            changedKeys.clear()
        }
        for (key in changedKeys) {
            val layer = LevelEntry.layerOf(key)
            val level = LevelEntry.levelOf(key)
            if (layer == -1) {
                global.setEffectIntensityFloat(level, listener.getValueForKey(key))
            } else if (!listener.isFixed(layer)) {
                // The face has no levels of its own any more, so it follows the global ones.
                faceParams.remove(layer)
            } else {
                val face = faceParams[layer]
                if (face == null) faceParams[layer] = readFace(layer)
                else face.setEffectIntensityFloat(level, listener.getValueForKey(key))
            }
        }
        changedKeys.clear()
        val faces = mutableIntObjectMapOf<FaceBeautyParams>()
        faceParams.forEach { face, params -> faces[face] = params.duplicate() }
        return FacialRemodelingRenderParam(global.duplicate(), faces)
    }

    private fun readFace(face: Int): FaceBeautyParams = FaceBeautyParams().also { params ->
        listener.forEachLevel(face) { level, value -> params.setEffectIntensityFloat(level, value) }
    }
}
