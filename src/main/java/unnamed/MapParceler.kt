/*
 * Parceler for a nullable string-keyed map: written with writeMap, read back as a HashMap, and
 * null when the read yields no map.
 */
package unnamed

import android.os.Parcel
import kotlinx.parcelize.Parceler

object MapParceler : Parceler<Map<String, *>?> {

    @Suppress("UNCHECKED_CAST")
    override fun create(parcel: Parcel): Map<String, *>? {
        // Keys are not checked; the cast to String keys is unchecked.
        return when (val map = parcel.readHashMap(MapParceler::class.java.classLoader)) {
            is MutableMap<*, *> -> map as MutableMap<String, *>
            else -> null
        }
    }

    override fun Map<String, *>?.write(dest: Parcel, flags: Int) {
        dest.writeMap(this)
    }
}
