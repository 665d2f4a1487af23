/*
 * Steps one level down a context-wrapper chain and returns null at an Activity or a non-wrapper,
 * which ends the walk.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

internal object ActivityContextUnwrapper : (Context) -> Context? {
    override fun invoke(current: Context): Context? = when (current) {
        is Activity -> null
        is ContextWrapper -> current.baseContext
        else -> null
    }
}
