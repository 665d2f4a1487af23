package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import coil3.Image
import coil3.decode.DecodeResult
import coil3.decode.ImageSource
import coil3.fetch.FetchResult
import coil3.toBitmap
import java.io.File
import okio.FileSystem
import okio.Path.Companion.toOkioPath

/** Encodes a fetched image into one file format (see ImageTranscoder). */
interface Encoder2 {
    /** [fetchResult] encoded at [size] (the image's own size where a side is [Dimension2.Zero]) with [quality]. */
    suspend fun transcode(fetchResult: FetchResult, size: SizeData, quality: Int): EncoderResult?

    /** Gives the encoder for a format name, or null for a format it cannot write. */
    fun interface TranscoderFactory {
        fun create(format: String, hasTransparency: Boolean): Encoder2?
    }
}

/** An encoded image: its bytes and their MIME type. */
class EncoderResult(val source: ImageSource, val mimeType: String?)

/** [image] as a bitmap of [size]; a side given as [Dimension2.Zero] keeps the image's own. */
fun transcodeSource(image: Image, size: SizeData): Bitmap {
    val width = (size.width as? Dimension2.Fixed)?.pixels() ?: image.width
    val height = (size.height as? Dimension2.Fixed)?.pixels() ?: image.height
    if (image.width == width && image.height == height) return image.toBitmap(width, height, Bitmap.Config.ARGB_8888)
    // coil's toBitmap draws the image at its own size into a bitmap of another; it is scaled to fill the size here.
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
        Canvas(bitmap).apply { scale(width / image.width.toFloat(), height / image.height.toFloat()) }.let(image::draw)
    }
}

/** The decoded image as a bitmap of [size] (see [transcodeSource]). */
fun decodeToBitmap(result: DecodeResult, size: SizeData): Bitmap = transcodeSource(result.image, size)

/**
 * [bitmap] compressed as [format] at [quality] into a new file of the app's cache folder
 * "encode", which the result reads from.
 */
fun encodeBitmap(bitmap: Bitmap, context: Context, format: Bitmap.CompressFormat, quality: Int): EncoderResult {
    val (extension, mime) = when (format) {
        Bitmap.CompressFormat.JPEG -> "jpg" to "image/jpeg"
        Bitmap.CompressFormat.PNG -> "png" to "image/png"
        else -> "webp" to "image/webp"
    }
    val dir = File(context.externalCacheDir ?: context.cacheDir, "encode").apply { mkdirs() }
    val file = File.createTempFile("encode", ".$extension", dir)
    file.outputStream().use { out ->
        check(bitmap.compress(format, quality, out)) { "Bitmap.compress failed for $format" }
    }
    return EncoderResult(ImageSource(file.toOkioPath(), FileSystem.SYSTEM), mime)
}

/** This size as coil's: a [Dimension2.Zero] side is coil's undefined side. */
fun SizeData.toCoilSize(): coil3.size.Size {
    fun Dimension2.toCoil() = if (this is Dimension2.Fixed) coil3.size.Dimension(pixels()) else coil3.size.Dimension.Undefined
    return coil3.size.Size(width.toCoil(), height.toCoil())
}
