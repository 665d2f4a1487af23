/*
 * Converts a fetched image into encoded bytes in the configured Bitmap.CompressFormat. A fetch
 * result is either raw source bytes or an already-built image. Source bytes that already match the
 * requested size and format are returned untouched. Otherwise they are decoded through a lazily
 * built Coil ImageLoader's decoder registry and re-encoded. Both paths pass through one JPEG step
 * that flattens transparency onto white when the hasTransparency flag is set. The nested factory
 * maps a format name to a configured instance.
 */
package unnamed

import coil3.fetch.FetchResult
import coil3.fetch.ImageFetchResult
import coil3.fetch.SourceFetchResult
import coil3.Extras
import coil3.ImageLoader
import coil3.request.Options
import coil3.request.bitmapConfig
import coil3.request.maxBitmapSize
import coil3.size.Precision
import coil3.size.Scale
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Build

/**
 * 编码器实现：FormatTranscoderFactory + ImageTranscoder
 */
class ImageTranscoder(
    private val context: Context,
    private val compressFormat: Bitmap.CompressFormat,
    private val hasTransparency: Boolean
) : Encoder2 {

    /**
     * 懒加载图片加载器
     */
    private val components: ImageLoader by lazy {
        // Built on first use. Only decodeAndEncode touches it, and it uses only its component
        // registry to find a decoder for the source.
        ImageLoader(context)
    }

    /**
     * The when is exhaustive over the two FetchResult kinds. Only the source branch can return
     * null, when no decoder fits or decoding yields nothing.
     */
    override suspend fun transcode(fetchResult: FetchResult, size: SizeData, quality: Int): EncoderResult? {
        return when (fetchResult) {
            is SourceFetchResult -> decodeAndEncode(fetchResult, size, quality)
            is ImageFetchResult -> encodeDrawableSource(fetchResult, size, quality)
        }
    }

    /**
     * The same Coil size is used both as the decode target and as maxBitmapSize. Scale.FILL with
     * Precision.EXACT asks the decoder to cover that size exactly rather than return a close
     * approximation.
     */
    private fun createDecodeRequest(size: SizeData): Options {
        // 配置 Extras：固定 ARGB_8888、精确尺寸（Precision.EXACT），并告知目标尺寸
        val extras = Extras.Builder()
            .set(Extras.Key.bitmapConfig, Bitmap.Config.ARGB_8888)
            .set(Extras.Key.maxBitmapSize, size.toCoilSize())
            .build()

        return Options(
            context = context,
            size = size.toCoilSize(),
            scale = Scale.FILL,
            precision = Precision.EXACT,
            extras = extras
        )
    }

    /**
     * 对 Bitmap 进行统一编码，必要时对 JPEG 透明像素进行白底填充。
     */
    private fun encodeWithJpegFallback(bitmap: Bitmap, quality: Int): EncoderResult {
        // Every format other than JPEG, and JPEG without the transparency flag, is encoded as-is.
        // The flag comes from the constructor, not from inspecting the pixels.
        if (compressFormat != Bitmap.CompressFormat.JPEG || !hasTransparency) {
            return encodeWithFormat(bitmap, compressFormat, quality)
        }

        LogUtils2.logError("encodeFromSourceResult: JPEG with transparent pixels", bitmap)
        // An ARGB_8888 source is drawn onto a fresh white canvas of the same width and height. A
        // fully transparent pixel therefore ends up pure white, and a half-transparent one is
        // blended toward white.
        if (bitmap.config == Bitmap.Config.ARGB_8888) {
            LogUtils2.logError("encodeFromSourceResult: JPEG with transparent pixels branch 1")
            val newBitmap = Bitmap.createBitmap(
                bitmap.width,
                bitmap.height,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(newBitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            return encodeWithFormat(newBitmap, compressFormat, quality)
        }

        LogUtils2.logError("encodeFromSourceResult: JPEG with transparent pixels branch 2")
        // Other configs are first copied into a mutable ARGB_8888 bitmap, so the canvas can draw
        // into it.
        val newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        // DST_OVER paints white only behind the existing pixels, so opaque pixels stay unchanged
        // and transparent areas become white.
        Canvas(newBitmap).drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER)
        return encodeWithFormat(newBitmap, compressFormat, quality)
    }

    private fun encodeDrawableSource(
        fetchResult: ImageFetchResult,
        size: SizeData,
        quality: Int
    ): EncoderResult {
        // The already-built image is scaled to the requested size by transcodeSource before the
        // shared encoding step.
        val bitmap = transcodeSource(fetchResult.image, size)
        return encodeWithJpegFallback(bitmap, quality)
    }

    private suspend fun decodeAndEncode(
        sourceResult: SourceFetchResult,
        size: SizeData,
        quality: Int
    ): EncoderResult? {
        // && short-circuits, so detectOutputFormat runs only when the size check passes. Example:
        // an 800x600 PNG source requested at 800x600 with a PNG target returns the original bytes.
        // The same request with a JPEG target falls through to decode and re-encode.
        val shouldKeepOriginal =
            (DimensionFactory.isUnset(size) || size == readImageSize(sourceResult)) &&
                detectOutputFormat(sourceResult) == compressFormat


        val model = sourceResult
        if (shouldKeepOriginal) {
            LogUtils2.logError("encodeFromSourceResult: Original size and format")
            return EncoderResult(model.source, model.mimeType)
        }

        val decodeRequest = createDecodeRequest(size)
        // newDecoder returns a pair whose first element is the decoder. A null result means no
        // registered decoder accepts this source.
        val decoder = components.components
            .newDecoder(model, decodeRequest, components)
            ?: run {
                StateChecks2.fail("Unsupported Data type")
                return null
            }
        val decodedResult = decoder.first.decode()
            ?: run {
                StateChecks2.fail("decoder.decode() is null")
                return null
            }
        // decodeToBitmap turns the decode result into a bitmap at the requested size, which then
        // gets the same JPEG handling as the image path.
        val decodedBitmap = decodeToBitmap(decodedResult, size)
        return encodeWithJpegFallback(decodedBitmap, quality)
    }


    /**
     * Known MIME types map directly. Any other MIME type falls back to sniffing the image header.
     * A null return never equals the non-null compressFormat, so the original is not kept.
     */
    private fun detectOutputFormat(sourceResult: SourceFetchResult): Bitmap.CompressFormat? {
        return when (sourceResult.mimeType) {
            "image/jpeg" -> Bitmap.CompressFormat.JPEG
            "image/png" -> Bitmap.CompressFormat.PNG
            "image/webp" -> Bitmap.CompressFormat.WEBP
            else -> {
                // peek() reads through a buffered view without consuming the Okio source. The
                // bytes therefore stay available for the decoder or for returning the original.
                sourceResult.source
                    .source()
                    .peek()
                    .inputStream()
                    .use { input ->
                        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        // With inJustDecodeBounds set, only the header is parsed: no pixels are
                        // allocated, and outMimeType, outWidth and outHeight are filled in.
                        BitmapFactory.decodeStream(input, null, options)

                        when (options.outMimeType) {
                            "image/jpeg" -> Bitmap.CompressFormat.JPEG
                            "image/png" -> Bitmap.CompressFormat.PNG
                            "image/webp" -> pickWebpFormat()
                            else -> null
                        }
                    }
            }
        }
    }

    /**
     * 原图尺寸
     */
    private fun readImageSize(sourceResult: SourceFetchResult): SizeData {
        return sourceResult.source
            .source()
            .peek()
            .inputStream()
            .use { input ->
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // This uses the same peek-and-bounds technique as detectOutputFormat, here to take
                // the original pixel dimensions.
                BitmapFactory.decodeStream(input, null, options)
                DimensionFactory.create(options.outWidth, options.outHeight)
            }
    }

    private fun pickWebpFormat(): Bitmap.CompressFormat {
        // WEBP_LOSSY and WEBP_LOSSLESS exist only from API 30 (R). On those devices a configured
        // lossy or lossless variant is echoed back so it can match compressFormat. Older devices
        // always get plain WEBP.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 从目标配置中读取期望的 WebP 格式（支持 LOSSY/LOSSLESS），否则默认 WEBP
            when (compressFormat) {
                Bitmap.CompressFormat.WEBP_LOSSY,
                Bitmap.CompressFormat.WEBP_LOSSLESS -> compressFormat
                else -> Bitmap.CompressFormat.WEBP
            }
        } else {
            Bitmap.CompressFormat.WEBP
        }
    }

    private fun encodeWithFormat(
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int
    ): EncoderResult {
        return encodeBitmap(bitmap, context, format, quality)
    }

    /**
     * 工厂：根据格式名与透明标记创建 ImageTranscoder
     */
    class FormatTranscoderFactory(private val context: Context) : Encoder2.TranscoderFactory {
        /**
         * Only the names "jpeg", "png" and "webp" are recognised, matched case-sensitively.
         * Anything else yields null.
         */
        override fun create(format: String, hasTransparency: Boolean): Encoder2? {
            return when (format) {
                "jpeg" -> ImageTranscoder(context, Bitmap.CompressFormat.JPEG, hasTransparency)
                "png" -> ImageTranscoder(context, Bitmap.CompressFormat.PNG, hasTransparency)
                "webp" -> ImageTranscoder(context, Bitmap.CompressFormat.WEBP, hasTransparency)
                else -> null
            }
        }
    }
}
