package jp.co.cyberagent.android.gpuimage.compat

/** A stage that can ask to be left out of the chain for a frame, e.g. while it has no effect. */
interface RenderSkippable {
    fun shouldSkipRender(): Boolean
}
