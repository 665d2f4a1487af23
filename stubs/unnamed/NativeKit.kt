// Stand-in for the FaceUnity beauty renderer SDK's native entry points, which no registry serves;
// the app names them unnamed.NativeKit. Setup is refused (no licence), no native code runs.
package unnamed

import android.content.Context

/**
 * Stand-in for the beauty renderer SDK's native entry points (FaceUnity), which no registry serves.
 * The SDK only starts with its maker's licence data; none is here and none is made, so setup is
 * refused and the app's beauty filters pass frames through. The switches the app sets are kept;
 * no native code runs.
 */
object NativeKit {
    private const val VERSION = "stand-in"

    private val loadedModels = HashSet<String>()
    private var deviceEnabled = true
    private var experimental = false
    private var enabled = true
    private var paused = false
    private var maxFaces = 1

    /** Registration needs the SDK's licence, which this stand-in never has: always refused. */
    @JvmStatic
    fun setup(context: Context): Boolean = false

    @JvmStatic
    fun getVersion(): String = VERSION

    @JvmStatic
    fun setDeviceEnabled(enabled: Boolean) {
        deviceEnabled = enabled
    }

    @JvmStatic
    fun setExperimentalFlag(enabled: Boolean) {
        experimental = enabled
    }

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @JvmStatic
    fun setMaxFaces(max: Int) {
        maxFaces = max
    }

    @JvmStatic
    fun pause() {
        paused = true
    }

    @JvmStatic
    @Synchronized
    fun loadModel(key: String) {
        loadedModels.add(key)
    }

    /** No face is tracked here, so every index reports no attribute (-1). */
    @JvmStatic
    fun getFaceAttribute(index: Int): Int = -1

    @JvmStatic
    @Synchronized
    fun destroy() {
        loadedModels.clear()
        paused = false
    }
}
