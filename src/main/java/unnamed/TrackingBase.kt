/*
 * Abstract holder of a lazily fetched shared config, a timestamp that starts at -1 and an
 * initialized flag.
 */
package unnamed

/**
 * 跟踪数据基类
 *
 */
abstract class TrackingBase {

    val delegate by lazy { AppContainer.getInstance().sharedConfig() }

    var lastTimestamp: Long = -1L

    var initialized: Boolean = false

    companion object {
        val TAG: String = "KIT_PTA_" + this::class.java.name
    }
}
