/*
 * Lets Retrofit return Bitmap directly from service methods by decoding the response body as an
 * image; any other return type gets null, so Retrofit moves on to its next factory. The nested
 * converter checks the content type before reading the body, decodes the bytes with mutable,
 * premultiplied options, and marks the result as having alpha.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ralbenex.commont.net.exception.ConverterException
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.Type

/**
 * Retrofit 位图转换工厂，用于将响应体直接解析为 Bitmap。
 */
class BitmapConverterFactory : Converter.Factory() {

    /**
     * 为 Bitmap 类型的返回值创建响应体转换器。
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Only the exact Bitmap class matches, so a method returning String gets null here and is
        // handled by another factory.
        if (type != Bitmap::class.java) {
            return null
        }

        return BitmapResponseConverter()
    }

    /**
     * 将 [ResponseBody] 转换为 [Bitmap] 的转换器。
     */
    class BitmapResponseConverter : Converter<ResponseBody, Bitmap> {
        @Throws(IOException::class)
        override fun convert(value: ResponseBody): Bitmap? {
            val type = value.contentType()?.type
            // A body with no media type, or one whose type lacks "image", throws before its bytes
            // are read.
            if (type == null || !type.contains("image")) {
                throw ConverterException(value)
            }
            // Reads the whole body into memory at once.
            val bytes = value.bytes()
            val options = BitmapFactory.Options().apply {
                inMutable = true
                inPremultiplied = true
            }
            // A null decode, from bytes that are not a decodable image, makes the converter return
            // null instead of throwing.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) ?: return null
            if (!bitmap.hasAlpha()) {
                // An opaque decode is flagged as possibly transparent, so later drawing keeps
                // alpha.
                bitmap.setHasAlpha(true)
            }
            return bitmap
        }
    }

    companion object {
        /**
         * 创建 [BitmapConverterFactory] 实例。
         */
        fun create(): BitmapConverterFactory {
            return BitmapConverterFactory()
        }
    }
}
