// Stand-in for the FaceUnity renderer SDK's native bridge, which no registry serves; the app names it
// unnamed.NativeFuBridge. Only the members its built callers call are here. No native code runs.
package unnamed

/**
 * Stand-in for the beauty renderer SDK's native bridge (FaceUnity) that the offscreen render thread
 * starts and stops. The SDK's setup is refused here (no licence, see [NativeKit.setup]), so there is
 * no native render context to make or free: both calls do nothing.
 */
object NativeFuBridge {
    @JvmStatic
    fun initialize() {
    }

    @JvmStatic
    fun release() {
    }
}
