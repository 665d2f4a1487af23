// Stand-in for the FaceUnity beauty renderer SDK's manager (log levels and registration), which no
// registry serves; the app names it unnamed.AppEnvironment. Registration goes through NativeKit's
// stand-in, which refuses it (no licence), and the callback is told so.
package unnamed

import android.content.Context

object AppEnvironment {
    /** Code reported with a refused registration. */
    const val REGISTER_REFUSED = -1

    private var context: Context? = null
    private var kitLogLevel = Logger8.LogLevel.OFF
    private var coreLogLevel = Logger8.LogLevel.OFF

    @JvmStatic
    fun setKitLogLevel(level: Logger8.LogLevel) {
        kitLogLevel = level
    }

    @JvmStatic
    fun setCoreLogLevel(level: Logger8.LogLevel) {
        coreLogLevel = level
    }

    /** Starts the renderer with the licence data and tells [callback] how it went. */
    @JvmStatic
    fun register(context: Context, authData: ByteArray, callback: InitCallback) {
        this.context = context.applicationContext
        if (authData.isNotEmpty() && NativeKit.setup(context)) {
            callback.onFaceUnityEvent(0, "registered")
        } else {
            callback.onFaceUnityMessage(REGISTER_REFUSED, "registration refused: no licence")
        }
    }
}
