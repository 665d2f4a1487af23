package unnamed

/**
 * A stroke tool that keeps some brush-panel values itself (the smoothing tool keeps its strength):
 * for brush [index] and panel value [param] (0 strength, 1 size, 2 hardness slot) it tells whether
 * it owns the value (mode 1), gives and takes that value, and hears the owned slider's changes and
 * drags. BasicPaintAndSwapStateHolder and BasicPaintAndSwapKt ask this of the stroke data.
 */
interface NativePaintCanvas {
    /** 1 when this canvas keeps the value itself; other values leave it to the panel. */
    fun getMode(index: Int, param: Int): Int

    /** The kept value, or NaN when there is none. */
    fun getRawValue(index: Int, param: Int): Float

    fun setRawValue(index: Int, param: Int, value: Float)

    fun onParamChanged(id: Int, value: Float, fromUser: Boolean)

    fun onParamTrackingStart(id: Int)

    fun onParamTrackingStop(id: Int)
}
