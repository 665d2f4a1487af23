/*
 * Builds image export requests by writing a small PNG cover into a cache subfolder, checking it
 * for transparent pixels, and packing sizes, sources and a set of flags into an
 * ImageExportRequest. The two builders differ only in where the cover comes from: an in-memory
 * bitmap scaled down toward MAX_AREA, or a bitmap from previewSource.decode(200). Cover writing
 * and the alpha check run on Dispatchers.IO. Also provides Parcel helpers for IntSize and a scoped
 * helper that writes a bitmap to a temporary PNG, attaches AIGC metadata, and deletes the file
 * once the caller's block finishes.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import androidx.compose.ui.unit.IntSize
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.exporter.fragment.export.request.AigcInfo
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest
import com.google.android.renderscript.Toolkit
import java.io.File
import java.io.FileOutputStream
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink

// 缩略图的最大像素面积，超过时按比例缩小
const val MAX_AREA = 320 * 125

/**
 * Throws IllegalStateException when neither the external nor the internal cache dir exists; each
 * call creates a new uniquely named thumb*.png, so earlier covers are never overwritten.
 */
private fun createThumbFile(context: Context): File {
    val dir = context.externalCacheDir ?: context.cacheDir ?: error("No cache dir")
    val exportThumbDir = File(dir, "ExportThumb")
    FileUtils.prepareDir(exportThumbDir)
    if (!exportThumbDir.exists()) exportThumbDir.mkdirs()
    return File.createTempFile("thumb", ".png", exportThumbDir)
}

/**
 * Unlike createThumbFile, a missing cache dir does not throw here; the file falls back to the JVM
 * default temp directory.
 */
private fun createAigcTempFile(context: Context): File {
    val dir = context.externalCacheDir ?: context.cacheDir
    if (dir == null) {
        return File.createTempFile("aigc", ".png")
    } else {
        val aigcDir = File(dir, "temp_aigc")
        if (!aigcDir.exists()) aigcDir.mkdirs()
        return File.createTempFile("aigc", ".png", aigcDir)
    }
}

suspend fun buildRequestFromBitmap(
    context: Context,
    taskId: String?,
    resultBitmap: Bitmap,
    resultBitmapSize: IntSize,
    resultImageSource: ImageSource?,
    aigcInfo: AigcInfo? = null,
    shareInvite: Boolean = false,
    shareProjectToCommunity: Boolean = false,
    shareVideoToCommunity: Boolean = false,
): ImageExportRequest? {
    val sourceSize = IntSize(resultBitmap.width, resultBitmap.height)
    // Scaling is judged by whichever of the requested result size and the actual bitmap size has
    // more pixels.
    val maxSize = if (resultBitmapSize.width * resultBitmapSize.height > sourceSize.width * sourceSize.height) {
        resultBitmapSize
    } else {
        sourceSize
    }
    // This is the linear factor that shrinks that area to MAX_AREA (40000 pixels). For example, a
    // 4000x3000 bitmap with no larger requested size gives sqrt(12000000/40000) ≈ 17.32, which
    // yields about 230x173.
    val ratio = sqrt((maxSize.width * maxSize.height) / MAX_AREA.toFloat())
    // Below 1 the image already fits, so the original bitmap is reused; coerceAtLeast(1) keeps
    // very thin images from reaching a zero dimension, which createScaledBitmap rejects.
    val compressBitmap = if (ratio < 1f) {
        resultBitmap
    } else {
        Bitmap.createScaledBitmap(
            resultBitmap,
            (resultBitmap.width / ratio).toInt().coerceAtLeast(1),
            (resultBitmap.height / ratio).toInt().coerceAtLeast(1),
            true
        )
    }

    // use closes the okio sink even if compress throws; the finished file becomes the request's
    // cover.
    val coverFile = withContext(Dispatchers.IO) {
        val thumbFile = createThumbFile(context)
        thumbFile.sink().buffer().use { sink ->
            compressBitmap.compress(Bitmap.CompressFormat.PNG, 100, sink.outputStream())
            sink.flush()
        }
        return@withContext thumbFile
    }

    val hasAlpha =
        withContext(Dispatchers.IO) { Toolkit.hasTransparentPixels(compressBitmap) }

    val flag = ImageExportFlag.Default
    // Flag2 is set only when an invite share was requested and EffectSettings.shareUnlockMaxTimes
    // is non-zero; buildRequestFromSource passes shareInvite without that check.
    val flagFinal = flag
        .applyFlag1(hasAlpha)
        .applyFlag2(shareInvite && EffectSettings.shareUnlockMaxTimes != 0)
        .applyFlag4(shareProjectToCommunity)
        .applyFlag8(shareVideoToCommunity)

    return ImageExportRequest(
        taskId,
        sourceSize,
        resultBitmapSize,
        coverFile,
        resultImageSource,
        aigcInfo,
        flagFinal
    )
}

suspend fun buildRequestFromSource(
    context: Context,
    taskId: String?,
    previewSource: ImageSource,
    resultImageSource: ImageSource?,
    aigcInfo: AigcInfo? = null,
    shareInvite: Boolean = false,
    shareProjectToCommunity: Boolean = false,
    shareVideoToCommunity: Boolean = false,
): ImageExportRequest? {
    // A source with no size, or one that fails to decode, ends in IllegalStateException rather
    // than a null return.
    val size = previewSource.size ?: error("source size is null")

    val sourceSize = IntSize(size.width, size.height)
    val bitmap = previewSource.decode(200) ?: error("decode thumb failed")
    val coverFile = withContext(Dispatchers.IO) {
        val thumbFile = createThumbFile(context)
        thumbFile.sink().buffer().use { sink ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, sink.outputStream())
            sink.flush()
        }
        return@withContext thumbFile
    }

    val hasAlpha =
        withContext(Dispatchers.IO) { Toolkit.hasTransparentPixels(bitmap) }

    val flag = ImageExportFlag.Default

    val flagFinal = flag
        .applyFlag1(hasAlpha)
        .applyFlag2(shareInvite)
        .applyFlag4(shareProjectToCommunity)
        .applyFlag8(shareVideoToCommunity)

    // Here the first size slot is IntSize.Zero and the source's size fills the second slot,
    // whereas buildRequestFromBitmap puts the bitmap size first and the requested result size
    // second.
    return ImageExportRequest(
        taskId,
        IntSize.Zero,
        sourceSize,
        coverFile,
        resultImageSource,
        aigcInfo,
        flagFinal
    )
}

fun requestHasFlag1(request: ImageExportRequest): Boolean {
    return request.flag.hasFlag1
}

fun requestHasFlag8(request: ImageExportRequest): Boolean {
    return request.flag.hasFlag8
}

fun requestHasFlag2(request: ImageExportRequest): Boolean {
    return request.flag.hasFlag2
}

fun requestHasFlag4(request: ImageExportRequest): Boolean {
    return request.flag.hasFlag4
}

fun Parcel.writeIntSize(size: IntSize) {
    writeInt(size.width)
    writeInt(size.height)
}

/**
 * Must read in the same order writeIntSize writes: width, then height.
 */
fun Parcel.readIntSize(): IntSize {
    val width = readInt()
    val height = readInt()
    return IntSize(width, height)
}

/**
 * 通用方法：给bitmap添加AIGC元数据，并通过回调返回给_block操作
 * @param context 上下文
 * @param bitmap 原始bitmap
 * @param aigcInfo AIGC信息
 * @param _block 个性化操作，存储时调用_block
 * @return _block的返回值，临时文件在结束后删除
 */
suspend fun <T> withMetadataFile(
    context: Context,
    bitmap: Bitmap,
    aigcInfo: AigcInfo,
    _block: suspend (File) -> T,
): T {
    // _block also runs on Dispatchers.IO, and the file it receives is removed as soon as it
    // returns, so it must finish every use of the file before returning.
    return withContext(Dispatchers.IO) {
        val aigcTempFile = createAigcTempFile(context)
        try {
            FileOutputStream(aigcTempFile).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }

            // 添加AIGC元数据
            val metadataProcessor = AigcMetadataProcessor()
            // The producer fields hold the app's package name and the VipManager token, the three
            // propagator fields come from aigcInfo, and label is fixed at "1".
            val appId = AppUtils.getApplication().packageName
            val appToken = VipManager.getInstance().token
            val metadata = metadataProcessor.createMetadataFromParts(
                label = "1",
                contentProducer = appId,
                produceIdStr = appToken,
                contentPropagator = aigcInfo.uniqueIdentifierId,
                propagateIdStr = aigcInfo.serviceProvider,
                some_route = aigcInfo.interfaceName
            )

            val success = metadataProcessor.writeMetadata(aigcTempFile.absolutePath, metadata)
            // If writeMetadata reports failure, require throws IllegalArgumentException, _block
            // never runs, and the exception reaches the caller after the file is deleted.
            require(success) { "add AIGC metadata failed,aigcInfo=${aigcInfo}" }

            _block.invoke(aigcTempFile)
        } finally {
            // 无论成功或出错都删除临时文件
            FileUtils.delete(aigcTempFile)
        }
    }
}
