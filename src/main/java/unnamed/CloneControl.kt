package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * The clone tool's controls (CloneDrawProxyDelegate and its tools, and the ControllerDelegate that
 * forwards to the current one): brush settings, the mode and its live data, undo and redo, the
 * edit and erase-mode callbacks, and the composed result.
 */
interface CloneControl {
    fun getToolType(): Int

    fun start()

    fun stop()

    fun dispose()

    /** Undoes the last stroke. */
    suspend fun revertChanges()

    /** Redoes the last undone stroke. */
    suspend fun applyChanges()

    /** Passes (tx, ty) on, kept inside the image when it has bounds. */
    fun clampToLimit(tx: Float, ty: Float, onEachValue: (Float, Float) -> Unit)

    fun selectMode(mode: Int)

    fun getModeLiveData(): MutableLiveData<Int>

    fun setCloneMode(mirrorMode: Int)

    fun onMirrorModeChanged(mirrorMode: Int)

    /** The slider being moved (-1: none). */
    fun onRingModeChanged(ringMode: Int)

    fun onAlphaChanged(alpha: Int)

    fun onHardnessChanged(hardness: Float)

    fun onBrushSizeChanged(brushSize: Float)

    fun setOnBeginEdit(onBeginEdit: (() -> Unit)?)

    fun setOnEndEdit(onEndEdit: (() -> Unit)?)

    /** Told when the erase mode (or, for the plain clone, the first applied edit) changes. */
    fun setEraseModeListener(listener: ((Boolean) -> Unit)?)

    fun isErasing(): Boolean

    fun setOnEraseModel(onEraseModel: ((Boolean) -> Unit)?)

    fun isAvailable(): Boolean

    /** Whether an applied stroke used a VIP setting. */
    fun isVipUsed(): Boolean

    /** The undo history, whose two states tell whether undo and redo are possible. */
    fun getPainter(): ToggleStateSource

    /** srcBitmap with the tool's edits over it. */
    fun composeResult(srcBitmap: ImageWrapper?): ImageWrapper?
}
