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
 * payment result is confirmed. [sign] is a digest of its input. The image routine `beautyTits` is not rebuilt: it
 * hands back the source picture unchanged.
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

        @JvmStatic @Implementation
        fun beautyTits(sourceBitmap: Bitmap, targetBitmap: Bitmap, maskBitmap: Bitmap?, paras: FloatArray): Bitmap =
            sourceBitmap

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
