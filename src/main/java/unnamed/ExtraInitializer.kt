package unnamed

import android.app.Application

/**
 * Start-up work the application runs in the background after its routes are registered: the
 * activity stack that the app reads its top activity from starts following the activities.
 */
object ExtraInitializer {
    @JvmStatic
    fun start(application: Application) {
        ActivityStack.instance.register(application)
    }
}
