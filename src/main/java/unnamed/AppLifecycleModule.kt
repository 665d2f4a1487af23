package unnamed

import android.app.Application
import android.view.View
import android.widget.ImageView

/**
 * A module that takes part in app start-up and may add an icon button to the main screen.
 * By default a module adds no button and shows no image.
 */
interface AppLifecycleModule {
    fun getApplication(): Application

    fun isEnabled(): Boolean

    fun getIconButtonItem(): IconButtonItem? = null

    fun bindImage(view: ImageView) {
        view.visibility = View.GONE
    }
}
