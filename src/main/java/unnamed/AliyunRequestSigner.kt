/*
 * Builds a signed HTTPS URL for an image enhancement service request using an HMAC-SHA1 signature.
 * Common and request parameters are sorted, percent-encoded into a query, encoded again into the
 * string to sign, and the resulting signature is placed first in the URL.
 */
package unnamed

import android.util.Base64

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TreeMap
import java.util.UUID

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object AliyunRequestSigner {

    private const val METHOD = "POST"
    private const val HOST = "imageenhan.cn-shanghai.aliyuncs.com"
    private const val API_VERSION = "2019-09-30"

    /**
     * A new formatter per call keeps concurrent callers from sharing one SimpleDateFormat; times
     * are in UTC with a literal Z.
     */
    private fun createIsoFormat(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = SimpleTimeZone(0, "GMT")
        }
    }

    fun buildSignedUrl(
        request: UpscaleRequest,
        accessKeyId: String,
        accessKeySecret: String
    ): String {
        val params = HashMap<String, String>()
        val isoDateFormat = createIsoFormat()
        params["SignatureMethod"] = "HMAC-SHA1"
        params["SignatureNonce"] = UUID.randomUUID().toString()
        params["AccessKeyId"] = accessKeyId
        params["SignatureVersion"] = "1.0"
        params["Timestamp"] = isoDateFormat.format(java.util.Date())
        params["Format"] = "JSON"
        params["RegionId"] = "cn-shanghai"
        params["Version"] = API_VERSION
        // Request parameters go in after the common ones, so a matching key replaces the common
        // value; any Signature entry is then dropped so it is never signed.
        request.putParamsInto(params)
        params.remove("Signature")

        val sortedParams = TreeMap<String, String>()
        sortedParams.putAll(params)
        val queryBuilder = StringBuilder()
        for ((key, value) in sortedParams) {
            queryBuilder.append("&")
                .append(percentEncode(key))
                .append("=")
                .append(percentEncode(value))
        }

        val queryString = queryBuilder.substring(1)
        // The joined query is encoded a second time, so its & and = become %26 and %3D in the
        // signed string.
        val canonicalizedQueryString = percentEncode(queryString)
        val stringToSign = METHOD + "&" + percentEncode("/") + "&" + canonicalizedQueryString
        val signature = hmacSha1Base64(accessKeySecret + "&", stringToSign)
        // queryBuilder still starts with &, which joins the sorted parameters onto the Signature
        // value.
        return "https://$HOST/?Signature=${percentEncode(signature)}$queryBuilder"
    }

    /**
     * Turns form encoding into strict percent encoding: "a b*~" becomes "a+b*%7E" from URLEncoder,
     * then "a%20b%2A~".
     */
    fun percentEncode(input: String): String {
        val encoded = URLEncoder.encode(input, "UTF-8")
        return encoded.replace("+", "%20")
            .replace("*", "%2A")
            .replace("%7E", "~")
    }

    private fun hmacSha1Base64(key: String, data: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        val secretKey = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "HmacSHA1")
        mac.init(secretKey)
        val rawHmac = mac.doFinal(data.toByteArray(StandardCharsets.UTF_8))
        return Base64.encodeToString(rawHmac, Base64.NO_WRAP)
    }
}
