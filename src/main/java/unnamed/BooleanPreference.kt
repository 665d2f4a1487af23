/*
 * Boolean view of one key in a shared HashMap; a stored value that isn't a Boolean parses to null.
 */
package unnamed

import java.util.HashMap

class BooleanPreference<T>(
    key: String,
    defaultValue: Boolean = false,
    map: HashMap<String, Any>,
) : MapBackedValue<T, Boolean>(key, defaultValue, map) {

    override fun parseValue(raw: Any): Boolean? = raw as? Boolean
}
