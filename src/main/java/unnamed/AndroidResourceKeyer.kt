/*
 * Builds Coil memory-cache keys for android.resource URIs by appending the configuration's
 * uiNightMode() value, so each value gets its own key.
 */
package unnamed

import coil3.Uri
import coil3.key.Keyer
import coil3.request.Options

/**
 * Keys Android resource URIs.
 */
class AndroidResourceKeyer : Keyer<Uri> {
    override fun key(uri: Uri, options: Options): String? {
        if (uri.scheme == "android.resource") {
            val hash = options.context.resources.configuration.uiNightMode()
            return "$uri:$hash"
        }
        // Any other scheme gets null, so this keyer gives it no key.
        return null
    }
}
