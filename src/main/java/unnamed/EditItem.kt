package unnamed

/**
 * One entry of the edit list, standing for an image-fix controller.
 */
interface EditItem {
    fun getName(): String

    fun getTitle(): String

    fun release()

    fun getType(): Int

    suspend fun save(): String?

    fun hasSavedState(): Boolean

    fun setChecked(checked: Boolean)

    fun isChecked(): Boolean

    fun getPaths(): List<String>

    fun getController(): BaseImageFixController

    /** Redraws the controller's content. */
    fun refresh() {
        getController().invalidate()
    }
}
