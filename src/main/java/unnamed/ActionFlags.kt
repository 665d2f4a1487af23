package unnamed

/** Flags that remember the last save and back presses on the photo-repair pages. */
object ActionFlags {
    @Volatile
    private var saveFlag = false

    @Volatile
    private var backFlag = false

    fun setSaveFlag(value: Boolean) {
        saveFlag = value
    }

    fun setBackFlag(value: Boolean) {
        backFlag = value
    }
}
