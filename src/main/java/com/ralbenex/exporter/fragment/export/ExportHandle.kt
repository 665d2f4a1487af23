/*
 * Turns export options into an encoded image file and reuses files cached in an export_cache
 * folder, tracked by a map from ExportKey to path. resolveFile checks the map first. On a miss it
 * gets a watermark-free base image from fetchImageForSize, which keeps its own png or webp
 * entries. It then adds a watermark unless the options remove it, encodes, writes a temp file with
 * AIGC metadata and records the path. onRequest or onFinish must set the sizes and alpha flag
 * first; saveState and onFinish carry the map across a Bundle.
 */
package com.ralbenex.exporter.fragment.export

import coil3.fetch.ImageFetchResult
import coil3.fetch.FetchResult
import coil3.decode.DataSource
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.webkit.MimeTypeMap
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.SavedStateHandle
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.exporter.fragment.export.request.AigcInfo
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import okio.FileSystem
import okio.Path.Companion.toOkioPath
import unnamed.AigcMetadataProcessor
import unnamed.DimensionFactory
import unnamed.Encoder2
import unnamed.ErrorReporter
import unnamed.ExportCallbacks
import unnamed.FileUtils
import unnamed.ContentScope
import unnamed.ImageExportOwner
import unnamed.Media
import coil3.fetch.SourceFetchResult
import unnamed.StringResHolder
import unnamed.UnlockCacheStrategy
import unnamed.VipManager
import unnamed.WatermarkDrawHelper
import unnamed.Logger as XLog
import unnamed.hasAlpha
import coil3.asImage
import okio.buffer

/**
 * 导出处理类，用于处理导出请求并获取最终的导出文件。
 *
 * @param context 上下文
 * @param encoderFactory 编码器工厂
 * @param repository 提供导出参数并记录导出过程
 */
internal class ExportHandle(
    private val context: Context,
    private val encoderFactory: Encoder2.TranscoderFactory,
    internal val repository: UnlockCacheStrategy,
) : ExportCallbacks {

    /** 用于绘制水印的辅助类。 初始化只在第一次使用会创建 */
    private val helper: WatermarkDrawHelper by lazy { WatermarkDrawHelper(context) }

    /** 图片高清尺寸 */
    private var hdSize: IntSize = IntSize.Zero

    /** 图片普通尺寸 */
    private var ordinarySize: IntSize = IntSize.Zero

    /** 缓存目录，如果无法获取则为null。只在第一次使用会创建 */
    private val cacheDirectory: File? by lazy {
        // Lazy, so the folder is chosen once; if both cache dirs are null this stays null for the
        // handle's lifetime and every createCacheFile call then fails.
        createCacheDir()
    }

    /**
     * 导出结果缓存。Key是导出选项，Value是导出文件路径
     */
    private val resultCache: MutableMap<ExportKey, String> = mutableMapOf()

    /** 原始图像的exif数据 */
    private var exifData: Map<String, String>? = null

    /** 是否有透明像素 */
    private var hasTransparentPixels: Boolean = false

    private var originalSource: ImageSource? = null

    override val key: String
        get() = keyName

    private val keyName: String = "ExportHandle"

    /**
     * 是否完成导出过
     */
    var exported = false
        /**
         * Written by ExportAndShareJob after a file is resolved, saved by saveState and restored
         * by onFinish.
         */
        internal set

    /** 缓存文件目录是否是脏的，需要清理 */
    private var cacheDirty: Boolean = false

    private fun createCacheDir(): File? {
        // The external cache dir is preferred and the internal one is the fallback; mkdirs does
        // nothing when export_cache already exists.
        val cacheDirectory = context.externalCacheDir ?: context.cacheDir
        if (cacheDirectory != null) {
            val file = File(cacheDirectory, "export_cache")
            file.mkdirs()
            return file
        }
        return null
    }


    fun onPrepareBundle(bundle: Bundle) {
    }

    override fun onPrepare(data: ImageExportRequest, bundle: Bundle) {
        super.onPrepare(data, bundle)
    }

    override fun onBind(data: ImageExportRequest, state: SavedStateHandle) {
        super.onBind(data, state)
    }

    /**
     * Sets cacheDirty so the next createCacheFile empties the folder. resultCache is emptied by the
     * next resolveFile while the folder is dirty; entries whose file is gone are dropped when
     * resolveFile or fetchImageForSize finds them
     * missing.
     */
    override fun onRequest(data: ImageExportRequest) {
        // The alpha flag chooses the encoder in both encode paths and the two sizes pick the base
        // image in fetchImageForSize; until a request or restore sets them, both sizes are
        // IntSize.Zero.
        hasTransparentPixels = data.hasAlpha()
        ordinarySize = data.ordinarySize
        hdSize = data.hdSize
        originalSource = data.orgSource
        cacheDirty = true
    }

    override fun saveState(bundle: Bundle) {
        try {
            // Keys and values go into two parallel arrays; mutableMapOf keeps insertion order for
            // both views, so index i of each belongs to the same entry, which onFinish relies on.
            bundle.putParcelableArray(KEY_EXPORT_KEYS, resultCache.keys.toTypedArray())
            bundle.putStringArray(KEY_EXPORT_VALUES, resultCache.values.toTypedArray())
            val keys = exifData?.keys?.toTypedArray()
            val values = exifData?.values?.toTypedArray()
            // With no exif data both arrays are stored as null, and onFinish then leaves exifData
            // unchanged.
            bundle.putStringArray(KEY_EXIF_DATA, keys)
            bundle.putStringArray(KEY_EXIF_VALUES, values)
            bundle.putBoolean(KEY_EXPORTED, exported)
        } catch (t: Exception) {
            // A failure is reported instead of thrown, so state saving continues with whatever was
            // already put into the bundle.
            ErrorReporter.report(t)
        }

    }

    override fun onFinish(request: ImageExportRequest, bundle: Bundle) {
        hasTransparentPixels = request.hasAlpha()
        ordinarySize = request.ordinarySize
        hdSize = request.hdSize
        // Unlike onRequest, this leaves cacheDirty as it is, so restored entries can be served
        // while their files still exist.
        exported = bundle.getBoolean(KEY_EXPORTED)

        try {
            val values = bundle.getStringArray(KEY_EXPORT_VALUES)
            // From API 33 the typed getter is used; older versions cast each element, and there a
            // missing array throws at !!, which the catch below reports.
            val keys: Array<ExportKey>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelableArray(KEY_EXPORT_KEYS, ExportKey::class.java)
            } else {
                bundle.getParcelableArray(KEY_EXPORT_KEYS)!!.map {
                    (it as ExportKey)
                }.toTypedArray()
            }
            if (keys != null) {
                for (i in keys.indices) {
                    // Entries are merged into the current map, so a restored key replaces an
                    // existing path; a missing values array throws here and stops the rest of the
                    // restore.
                    resultCache[keys[i]] = values!![i]
                }
            }
            val exifKeys = bundle.getStringArray(KEY_EXIF_DATA)
            val exifValues = bundle.getStringArray(KEY_EXIF_VALUES)
            if (exifKeys != null && exifValues != null) {
                // zip stops at the shorter array, so surplus keys or values are dropped.
                exifData = exifKeys.zip(exifValues).toMap()
            }
        } catch (t: Exception) {
            ErrorReporter.report(t)
        }


    }

    /**
     * 获取导出图片的格式
     *
     * @param result 导出结果
     */
    private fun detectFormat(result: FetchResult): String {
        // Only two answers exist, webp or png, and any exception also yields png; a source whose
        // MIME type is image/jpeg, for example, is re-encoded as png.
        try {
            return when (result) {
                is ImageFetchResult -> {
                    // A decoded in-memory image carries no source format, so png is used.
                    XLog.d("ExportHandle", "DrawableResult")
                    "png"
                }

                is SourceFetchResult -> {
                    var mimeType = result.mimeType
                    XLog.d("ExportHandle", "SourceResult", mimeType)
                    if (mimeType == null) {
                        if (result.dataSource == DataSource.DISK) {
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                result.source.file().toFile().absolutePath
                            )
                        }
                        if (mimeType == null) {
                            // peek reads ahead without consuming the source, so the later
                            // transcode still sees the whole image; inJustDecodeBounds parses only
                            // the header and fills outMimeType without allocating pixels.
                            result.source.source().peek().use { source ->
                                val options = BitmapFactory.Options()
                                options.inJustDecodeBounds = true
                                BitmapFactory.decodeStream(source.inputStream(), null, options)
                                mimeType = options.outMimeType
                            }
                        }
                        XLog.d("ExportHandle", "mimeType: $mimeType", result.dataSource)
                    }
                    if (mimeType == "image/webp") "webp" else "png"
                }
            }
        } catch (e: Exception) {
            XLog.d(e)
        }
        return "png"
    }

    fun keyForSize(size: IntSize): ExportKey {
        // Base-image keys are always png, quality 100 and watermark-free, matching what
        // fetchImageForSize looks up first.
        return ExportKey("png", size.width, size.height, 100, true)
    }

    /** 比较两个尺寸的面积，返回面积之差 */
    fun compareArea(size: IntSize, other: IntSize): Int {
        // Positive when size is larger; for example 1080x1920 against 720x1280 gives 2073600 -
        // 921600 = 1152000.
        return size.width * size.height - other.width * other.height
    }

    internal suspend fun insertIntoMediaStore(file: File): Uri? {
        // A null URI makes ExportAndShareJob return error code 7.
        val saveImage = Media.saveImageFromSource(path = file.absolutePath, ext = ".${file.extension}")
        return saveImage
    }

    internal suspend fun shareOnMainThread(
        fragment: ExportImageFragment,
        file: File,
        shareType: Int,
    ): Int {
        // The share job uses the fragment's context and starts the share, so it runs on the main
        // dispatcher while the rest of the export stays on IO; the result is its share code.
        return withContext(Dispatchers.Main) {
            ShareIntentJob(shareType, fragment, file).invoke()
        }
    }

    /**
     * 导出图片并进行保存或分享。
     *
     * @param fragment 导出图片的fragment
     * @param fetcher 获取导出图片的fetcher
     * @param shareType 分享类型，0 表示保存到相册
     * @param info aigc信息，为空时不写入aigc元数据
     *
     * @return 保存或分享的结果
     */
    suspend fun exportOnIo(
        fragment: ExportImageFragment,
        fetcher: ImageExportOwner?,
        shareType: Int,
        info: AigcInfo?,
    ): StringResHolder = withContext(Dispatchers.IO) {
        // Fetching, encoding and writing run here on IO; only the share step switches to Main.
        ExportAndShareJob(shareType, this@ExportHandle, fetcher, info, fragment).invoke()

    }

    /**
     * Convert the [ContentScope] object to an [ExportKey] object, which can be used as a key in the cache map.
     *
     * If the [ContentScope.format] is not JPEG, the quality value is set to 100
     *
     * @return The [ExportKey] object generated from the [ContentScope] object.
     */
    fun ContentScope.toExportKey(): ExportKey {
        // Quality only matters for jpeg, so webp requests at quality 80 and 90 both map to quality
        // 100 and share one cached file.
        return ExportKey(
            format,
            width,
            height,
            if (format == "jpeg") quality else 100,
            removeWatermark
        )
    }

    fun writeAigcMetadata(file: File, info: AigcInfo?) {
        if (info != null) {
            val processor = AigcMetadataProcessor()
            val metadata = processor.createMetadataFromParts(
                "1",
                AppUtils.getApplication().packageName,
                VipManager.getInstance().token,
                info.uniqueIdentifierId,
                info.serviceProvider,
                info.interfaceName
            )
            val result = processor.writeMetadata(file.absolutePath, metadata)
            // A failed write throws IllegalStateException, which ExportAndShareJob maps to code 1;
            // in both callers the file is written before this call and recorded after it, so that
            // file never enters resultCache.
            check(result) { "Write AIGC metadata failed" }
        }
    }

    /**
     * 写入缓存文件
     *
     * 如果已经导出过，则直接返回缓存的文件，否则会生成缓存文件
     *
     * @param fetcher 获取导出图片的fetcher
     * @param options 导出参数
     * @param info aigc信息
     * @return 导出文件，以及该文件是否来自缓存
     */
    internal suspend fun resolveFile(
        fetcher: ImageExportOwner?,
        options: ContentScope,
        info: AigcInfo?,
    ): Pair<File, Boolean> {
        val logCount = XLog.settings().methodCount
        val logOffset = XLog.settings().methodOffset
        // The logger's method count and offset are pinned to the values read at entry for this one
        // log call, so the line prints with the settings seen when resolveFile started.
        if (XLog.settings().isEnabled) {
            val previousCount: Int
            val previousOffset: Int
            synchronized(XLog.settings()) {
                previousCount = XLog.settings().methodCount
                previousOffset = XLog.settings().methodOffset
            }
            XLog.settings().methodCount = logCount
            XLog.settings().methodOffset = logOffset
            try {
                XLog.d("ExportHandle", "parameter: $options", "aigcInfo: $info")
            } finally {
                synchronized(XLog.settings()) {
                    // 仅在期间未被其他调用修改时恢复原有设置
                    if (XLog.settings().methodCount == logCount && XLog.settings().methodOffset == logOffset) {
                        XLog.settings().methodCount = previousCount
                        XLog.settings().methodOffset = previousOffset
                    }
                }
            }
        }

        // While the folder is dirty the map is emptied on every call, because the flag is only
        // reset once createCacheFile has cleared the folder.
        if (cacheDirty) {
            resultCache.clear()
        }
        val key = options.toExportKey()
        val cache = resultCache[key]
        XLog.d("ExportHandle", "cache: $cache")
        val cachedFile = cache?.run { File(this) }
        if (cachedFile != null && cachedFile.exists()) {
            // The true flag tells ExportAndShareJob the file came from the cache.
            return Pair(cachedFile, true)
        }

        if (cache != null) {
            // The file behind this entry is gone, so the entry is dropped before fetching again.
            resultCache.remove(key)
        }
        // A null fetcher also ends here, as code 3.
        val fetchResult: FetchResult? = fetcher?.fetchImageForSize(IntSize(key.width, key.height), info)
        XLog.d("ExportHandle", "fetchResult: $fetchResult")
        if (fetchResult == null) {
            throw ExportException(3, IllegalArgumentException("FetchResult is null"))
        }

        if (cache == null) {
            // fetchImageForSize may just have stored a file under this key: for png options of
            // 1080x1920 with the watermark removed, an ordinary size of 1080x1920 and a source
            // detected as png, both keys equal ExportKey("png", 1080, 1920, 100, true), so that
            // file is returned without a second encode.
            val file = resultCache[key]?.run { File(this) }
            if (file != null && file.exists()) {
                return Pair(file, false)
            }
        }

        // The watermark is drawn onto the fetched image unless the options remove it, and the
        // drawable is rewrapped as an in-memory result for the encoder.
        val finalResult: FetchResult =
            if (key.removeWatermark) {
                fetchResult
            } else {
                val drawable = helper.attachWatermark(fetchResult)
                XLog.d(
                    drawable,
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    drawable.bounds
                )
                ImageFetchResult(drawable.asImage(), false, DataSource.MEMORY)
            }

        // The encoder depends on the requested format and on the alpha flag from the last request
        // or restore; a null encoder becomes code 4.
        val encoder = encoderFactory.create(key.format, hasTransparentPixels)
        XLog.d("ExportHandle", "encoder: $encoder", "hasTransparentPixels: $hasTransparentPixels")

        if (encoder == null) {
            throw ExportException(4, IllegalArgumentException("ImageEncoder is null"))
        }

        // A null transcode result and any exception both become code 4; a CancellationException is
        // wrapped too and ExportAndShareJob unwraps it again.
        val encodeResult = try {
            XLog.d("ExportHandle", "fetchResult: $finalResult", key)
            requireNotNull(encoder.transcode(
                finalResult,
                DimensionFactory.create(key.width, key.height),
                key.quality
            ))
        } catch (e: Exception) {
            XLog.d(e)
            throw ExportException(4, e)
        }
        // A new temp file is created on each export; if the folder is still dirty it is emptied
        // first, removing every earlier export file.
        val file = createTempFileFor(options)
        XLog.d("ExportHandle", "cacheResult: $file")
        val cacheResult = writeSourceToFile(encodeResult.source, file)
        writeAigcMetadata(cacheResult, info)
        resultCache[key] = cacheResult.absolutePath
        return Pair(cacheResult, false)


    }

    /**
     * 获取指定大小的图片
     *
     * @param size 图片大小
     * @return 图片的 [FetchResult] 对象，文件不存在时为null
     */
    private suspend fun ImageExportOwner.fetchImageForSize(
        size: IntSize,
        info: AigcInfo?,
    ): FetchResult? {
        // 优先使用能覆盖请求尺寸的普通或高清尺寸，都不够时取两者中较大的
        val key = if (compareArea(size, ordinarySize) <= 0) {
            // Example: a 1080x1080 request (1166400) with ordinary 720x1280 (921600) and HD
            // 1440x2560 (3686400) fails the first test and passes the second, so the HD key is
            // used; when neither covers the request the larger size wins, and a tie picks HD.
            keyForSize(ordinarySize)
        } else if (compareArea(size, hdSize) <= 0) {
            keyForSize(hdSize)
        } else {
            keyForSize(if (compareArea(ordinarySize, hdSize) > 0) ordinarySize else hdSize)
        }
        // The png entry is tried first, then the webp variant, because entries are stored under
        // whatever detectFormat found; an entry whose file is missing yields null and falls
        // through to a fresh fetch, which overwrites it when the detected format matches.
        val result = resultCache[key]?.run { createResultForPath(this) }
        if (result != null) {
            return result
        }
        val webpKey = key.copy(format = "webp")
        val webpResult = resultCache[webpKey]?.run { createResultForPath(this) }
        if (webpResult != null) {
            return webpResult
        }
        val fetched = try {
            XLog.d("ExportHandle", "requestSize: $size", webpKey, this)
            // The fetch uses the chosen base size, not the requested one; a null result or any
            // exception becomes code 3.
            requireNotNull(getFetchResult(IntSize(webpKey.width, webpKey.height)))
        } catch (e: Exception) {
            throw ExportException(3, e)
        }
        // The base file is stored under the detected format, keeping quality 100 and the
        // watermark-free flag.
        val exportKey = webpKey.copy(format = detectFormat(fetched))
        val encoder = encoderFactory.create(exportKey.format, hasTransparentPixels)
            ?: throw ExportException(4, IllegalArgumentException("ImageEncoder is null"))
        XLog.d("ExportHandle", "encoder: $encoder", exportKey)
        val encodeResult = try {
            requireNotNull(encoder.transcode(
                fetched,
                DimensionFactory.create(exportKey.width, exportKey.height),
                exportKey.quality
            ))
        } catch (e: Exception) {
            throw ExportException(4, e)
        }
        // A ContentScope is built from the key only so createTempFileFor picks the matching
        // extension.
        val file = createTempFileFor(
            ContentScope(
                format = exportKey.format,
                quality = exportKey.quality,
                width = exportKey.width,
                height = exportKey.height,
                removeWatermark = exportKey.removeWatermark
            )
        )
        val cacheFile = writeSourceToFile(encodeResult.source, file)
        writeAigcMetadata(cacheFile, info)
        resultCache[exportKey] = cacheFile.absolutePath
        // A disk-backed result is read from the new file, so the caller gets the same shape as
        // from a cache hit.
        return createResultForFile(cacheFile)
    }

    /**
     * 将编码结果写入指定文件
     *
     * @param source 编码结果的数据源，写入后会被关闭
     * @param file 目标文件
     * @return 写入后的文件
     */
    fun writeSourceToFile(source: coil3.decode.ImageSource, file: File): File {
        try {
            // use closes the encoder's source after writing, also when writing fails.
            source.use {
                val bufferedSource = it.sourceOrNull()
                if (bufferedSource != null) {
                    // The sink replaces any existing content; without a buffered source the
                    // source's own file is copied instead.
                    FileSystem.SYSTEM.sink(file.toOkioPath(), false).buffer().use { sink ->
                        sink.writeAll(bufferedSource)
                        sink.flush()
                    }
                } else {
                    FileSystem.SYSTEM.copy(it.file(), file.toOkioPath())
                }
            }
            return file
        } catch (e: Exception) {
            throw ExportException(4, e)
        }
    }

    /**
     * heif maps to .heic, jpeg to .jpg and webp to .webp. Every other format gets .png.
     */
    fun createTempFileFor(options: ContentScope): File {
        return createCacheFile(
            if (options.format == "heif") "heic" else if (options.format == "jpeg") "jpg" else if (options.format == "webp") "webp" else "png"
        )
    }

    /** 在缓存目录中创建临时文件，目录被标记为脏时会先清理 */
    fun createCacheFile(extension: String): File {
        // With no cache folder this throws IllegalStateException, which is not an ExportException
        // and so reaches ExportAndShareJob as code 1.
        val directory = checkNotNull(cacheDirectory)
        if (cacheDirty) {
            // resolveFile empties the map while dirty, so fetchImageForSize fetches and creates
            // its base file first and that call clears the folder; the final file created
            // afterwards no longer sees the flag, so the base file survives.
            FileUtils.clearDirectory(directory)
            cacheDirty = false
        }
        // removeSuffix drops a trailing dot, so "png." and "png" both give .png; createTempFile
        // makes each name unique under the ExportHandle prefix.
        return File.createTempFile("ExportHandle", "." + extension.removeSuffix("."), directory)
    }

    private fun createResultForPath(path: String): FetchResult? = createResultForFile(File(path))

    /**
     * Create a [SourceFetchResult] from the [File]
     *
     * @param file the File to be used in the [SourceFetchResult]
     * @return a [SourceFetchResult] created from the [File], or null if the [File] does not exists
     */
    private fun createResultForFile(file: File): FetchResult? {
        if (!file.exists()) {
            return null
        }
        // The MIME type comes from the file extension and is null when MimeTypeMap does not know
        // it.
        return SourceFetchResult(
            coil3.decode.ImageSource(file.toOkioPath(), FileSystem.SYSTEM),
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension),
            DataSource.DISK
        )
    }


    companion object {
        /**
         * key to persist the last export keys for bundle
         */
        private const val KEY_EXPORT_KEYS = "ExportHandleKey"

        /**
         * key to persist the last export value for bundle
         */
        private const val KEY_EXPORT_VALUES = "ExportHandleValue"

        /**
         * key to persist the exif data for bundle
         */
        private const val KEY_EXIF_DATA = "ExportHandleExifData"

        /**
         * key to persist the exif values for bundle
         */
        private const val KEY_EXIF_VALUES = "ExportHandleExifValues"

        /**
         * key to persist export state for bundle
         */
        private const val KEY_EXPORTED = "ExportHandleExported"
    }

    /**
     * 用于标识导出配置的 key
     *
     * @param format 格式
     * @param width 宽度
     * @param height 高度
     * @param quality 质量
     * @param removeWatermark 是否移除水印, true: 移除, false: 不移除
     */
    @Parcelize
    data class ExportKey(
        val format: String,
        val width: Int,
        val height: Int,
        val quality: Int,
        val removeWatermark: Boolean
    ) : Parcelable


}
