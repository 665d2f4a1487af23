package unnamed

import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/** Stream copying that closes both streams and answers whether the copy went through. */
object StreamUtils {
    private const val TAG = "StreamUtils"

    @JvmStatic
    fun copy(input: InputStream, output: OutputStream): Boolean {
        return try {
            input.use { src -> output.use { dst -> src.copyTo(dst); dst.flush() } }
            true
        } catch (e: IOException) {
            Log.e(TAG, "copy failed", e)
            false
        }
    }
}
