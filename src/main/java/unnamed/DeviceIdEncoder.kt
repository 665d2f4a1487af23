package unnamed

import android.util.Base64

/** Encodes a device id (Android id, MAC) for a request header: Base64 of its UTF-8 bytes, on one line. */
object DeviceIdEncoder {

    @JvmStatic
    fun encode(id: String): String = Base64.encodeToString(id.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
