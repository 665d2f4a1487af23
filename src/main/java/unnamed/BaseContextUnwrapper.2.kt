package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object BaseContextUnwrapper: (Context) -> Context? {
    override fun invoke(context: Context): Context? = when  {
        // Activity is a ContextWrapper too, so unwrapping stops at an activity.
        context is Activity -> null
        context is ContextWrapper -> context.baseContext
        else -> null
    }
}
