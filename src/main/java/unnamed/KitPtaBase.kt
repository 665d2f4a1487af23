package unnamed

abstract class KitPtaBase {

    /**
     * Stays -1 until an id is assigned.
     */
    var currentId: Long = -1
    /**
     * Resolved on first access, not when the object is constructed.
     */
    val service by lazy { AppContainer.getInstance().service() }
    var isActive = false

    companion object {
        // Tag is built from the companion object's class name
        val TAG = "KIT_PTA_" + javaClass.name
    }
}
