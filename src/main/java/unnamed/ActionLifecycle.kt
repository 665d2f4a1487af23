package unnamed

/**
 * The taps a function-use tracker reports while one function is open (undo, redo, compare, back,
 * save, reset), each under [stateName] through [ActionBase.trackAction], and the function's confirm.
 */
interface ActionLifecycle : ActionBase {

    /** The function's own name: a use reported under it is not counted as a use. */
    fun getSourceName(): String

    /** Reports that the function was confirmed. */
    fun onConfirm()

    fun trackTouch() = trackAction("对比")

    fun trackBack() = trackAction("返回")

    fun trackUndo() = trackAction("撤销")

    fun trackRedo() = trackAction("重做")

    fun trackSave() = trackAction("保存")

    fun reset() = trackAction("重置")
}
