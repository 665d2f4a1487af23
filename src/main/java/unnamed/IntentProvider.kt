package unnamed

import android.content.Context
import android.content.Intent

/**
 * Builds the Intent that DefaultActivityResultContract launches.
 */
interface IntentProvider {
    fun toIntent(context: Context): Intent
}
