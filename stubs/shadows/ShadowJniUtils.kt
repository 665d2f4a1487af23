// Stand-in for the app's native library `bgutils`: no key, unpaid.
package shadows

import android.graphics.Bitmap
import com.ralbenex.commont.jni.JniUtils
import java.security.MessageDigest
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the native library `bgutils` behind [JniUtils] (not in the tree), registered for every Robolectric
 * run in robolectric.properties. It makes no key: the key getters answer an empty text, so what they unlock stays
 * locked. The purchase calls answer unpaid: no purchase is listed unless a test sets one with [setPurchaseList], no
 * payment result is confirmed. [sign] is a digest of its input. The image routine `beautyTits` enlarges and lightens
 * a disc of the picture, in the form its caller gives it.
 */
@Implements(value = JniUtils::class, isInAndroidSdk = false)
class ShadowJniUtils {
    companion object {
        private var purchaseList = ""

        /** Only a test's own call sets a purchase list. */
        @JvmStatic
        fun setPurchaseList(json: String) {
            purchaseList = json
        }

        @JvmStatic @Implementation fun __staticInitializer__() {}
        @JvmStatic @Implementation fun qk(): String = ""
        @JvmStatic @Implementation fun qsk(): String = ""
        @JvmStatic @Implementation fun wk(): String = ""
        @JvmStatic @Implementation fun wsk(): String = ""
        @JvmStatic @Implementation fun qqqqq(): String = ""
        @JvmStatic @Implementation fun uuuuzzzz(): String = ""
        @JvmStatic @Implementation fun yyyyzzzz(): String = ""
        @JvmStatic @Implementation fun hhhhzzzz(): String = ""
        @JvmStatic @Implementation fun qqqqzzzz(): String = ""
        @JvmStatic @Implementation fun getAccKey(): String = ""
        @JvmStatic @Implementation fun getParameter(): String = ""
        @JvmStatic @Implementation fun getTypeName(orderId: Int): String = ""

        /**
         * The plump tool's enlargement (its caller `ShapeEditorOverlay`, through `JniUtils.beautify`): [paras] 0-3
         * are the disc's box (left, top, right, bottom) in the picture's pixels, 4 the "Level" slider (0-2.5), 5
         * the "Light" slider (0-1); the fixed values 6-10 are not used. Inside the disc the picture is magnified
         * towards its centre (a bulge: the centre up to 1 + level / 2.5 times, none at the rim) and lightened
         * (up to light * 40 per channel at the centre), blended by [maskBitmap]'s alpha stretched over the box;
         * it is written from [sourceBitmap] into [targetBitmap], which is answered (the rest of it is kept).
         */
        @JvmStatic @Implementation
        fun beautyTits(sourceBitmap: Bitmap, targetBitmap: Bitmap, maskBitmap: Bitmap?, paras: FloatArray): Bitmap {
            val (left, top, right, bottom) = paras.take(4)
            val radius = (right - left) / 2f
            if (radius <= 0f || paras.size < 6) return targetBitmap
            val cx = (left + right) / 2f
            val cy = (top + bottom) / 2f
            val grow = (paras[4] / 2.5f).coerceIn(0f, 1f) / 2f
            val light = paras[5].coerceIn(0f, 1f) * 40f
            val w = sourceBitmap.width
            val h = sourceBitmap.height
            val source = IntArray(w * h).also { sourceBitmap.getPixels(it, 0, w, 0, 0, w, h) }
            val mask = maskBitmap?.let { Bitmap.createScaledBitmap(it, (right - left).toInt().coerceAtLeast(1), (bottom - top).toInt().coerceAtLeast(1), true) }
            for (y in top.toInt().coerceAtLeast(0) until bottom.toInt().coerceAtMost(minOf(h, targetBitmap.height))) {
                for (x in left.toInt().coerceAtLeast(0) until right.toInt().coerceAtMost(minOf(w, targetBitmap.width))) {
                    val dx = x + 0.5f - cx
                    val dy = y + 0.5f - cy
                    val d2 = (dx * dx + dy * dy) / (radius * radius)
                    if (d2 >= 1f) continue
                    val pull = 1f - grow * (1f - d2)
                    val read = source[(cy + dy * pull).toInt().coerceIn(0, h - 1) * w + (cx + dx * pull).toInt().coerceIn(0, w - 1)]
                    val weight = (mask?.getPixel((x - left.toInt()).coerceIn(0, mask.width - 1), (y - top.toInt()).coerceIn(0, mask.height - 1))
                        ?.let { it ushr 24 } ?: 255) / 255f
                    val lift = light * (1f - d2)
                    val was = source[y * w + x]
                    fun channel(shift: Int): Int {
                        val warped = ((read shr shift and 255) + lift).coerceAtMost(255f)
                        return ((was shr shift and 255) + (warped - (was shr shift and 255)) * weight).toInt()
                    }
                    targetBitmap.setPixel(x, y, (was and 0xFF000000.toInt()) or (channel(16) shl 16) or (channel(8) shl 8) or channel(0))
                }
            }
            return targetBitmap
        }

        @JvmStatic @Implementation
        fun sign(value: String?): String =
            MessageDigest.getInstance("MD5").digest((value ?: "").toByteArray())
                .joinToString("") { "%02x".format(it) }

        @JvmStatic @Implementation
        fun payResultString(value: String?, sandbox: Boolean): String = "payment not confirmed ($value)"

        @JvmStatic @Implementation fun getPurchaseList(sandbox: Boolean): String = purchaseList
        @JvmStatic @Implementation fun isCrackPay(value: String?): Boolean = false
    }
}
