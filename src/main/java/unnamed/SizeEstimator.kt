/*
 * Estimates the exported file size for the current export parameters by encoding a small sample of
 * the request's thumbnail and scaling the resulting byte count. The export callbacks record the
 * thumbnail file and the hasAlpha flag and turn the busy state on. While busy, a snapshot flow
 * reads the parameter provider and turns each reading into an EstRequest. Each request is answered
 * from a cache keyed by format and quality, or the flow emits Calculating, encodes a sample on the
 * IO dispatcher and caches it. Callers collect getEstimates to receive Calculating, Bytes or
 * Unknown states.
 */
package unnamed

import coil3.decode.DataSource
import coil3.fetch.SourceFetchResult
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.SavedStateHandle
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import okio.FileSystem
import okio.Path.Companion.toOkioPath

class SizeEstimator(
    private val encoderProvider: Encoder2.TranscoderFactory,
    private val parameterProvider: ParameterProvider,
) : ExportCallbacks{
    override val key: String = "estimated_file_size"

    override fun saveState(bundle: Bundle) {
    }

    override fun onFinish(request: ImageExportRequest, bundle: Bundle) {
        // onFinish and onRequest both set these fields before estimating; estimateInternal fails
        // while thumbSource is still null.
        this.isLossy = request.hasAlpha()
        this.thumbSource = request.thumbSource
        super.onFinish(request, bundle)
    }

    fun onRestoreState(bundle: Bundle) {
        // Restoring only turns busy on; thumbSource is not set here, so estimates end as Unknown
        // until onRequest or onFinish supplies it.
        setBusy(true)
    }

    override fun onRequest(request: ImageExportRequest) {
        this.isLossy = request.hasAlpha()
        this.thumbSource = request.thumbSource
        setBusy(true)
    }

    override fun onPrepare(request: ImageExportRequest, bundle: Bundle) {
        super.onPrepare(request, bundle)
    }

    override fun onBind(request: ImageExportRequest, handle: SavedStateHandle) {
        super.onBind(request, handle)
    }

    private var thumbSource: File? = null
    private var isLossy: Boolean = false


    data class EstKey(
        val format: String = Bitmap.CompressFormat.PNG.name.lowercase(),
        val quality: Int = 100,
    )

    /**
     * Holds one sampled encoding per EstKey and never evicts; dimensions are not part of the key,
     * so one sample serves every requested size through toSizeEstimate.
     */
    private val estimateCache = mutableMapOf<EstKey, EstResult>()

    fun getEstimates(): Flow<FileSizeState> {
        return estimateFlow
    }

    fun isBusy(): Boolean {
        return busyState.value
    }

    private fun setBusy(value: Boolean) {
        busyState.value = value
    }

    /**
     * Compose state, so changing it makes the snapshotFlow block re-run and read the provider
     * again.
     */
    private val busyState = mutableStateOf(false)

    private fun currentParameters(): ContentScope {
        // The provider is read only while busy, so the snapshot tracks provider state only in that
        // period.
        return if (isBusy()) parameterProvider.parameter() else ContentScope()
    }

    /**
     * Lazy, so every caller of getEstimates gets the same cold flow object; each collection still
     * runs its own pipeline.
     */
    private val estimateFlow: Flow<FileSizeState> by lazy { createEstimateFlow() }

    private fun createEstimateFlow(): Flow<FileSizeState> {
        val requests = snapshotFlow {
            currentParameters()
        }
            .map {
                return@map EstRequest(
                    it.format,
                    it.quality,
                    it.width,
                    it.height,
                )
            }
        // flowOn(Dispatchers.IO) moves both the snapshot reads and the encoding off the
        // collector's thread, and buffer(0) makes each emit wait until the collector takes it.
        return flow {
            requests.collect { request ->
                // 1. 查缓存
                // 2. 查到缓存, 直接返回
                // 3. 未查到缓存, 发送加载状态
                // 4. 执行加载, 成功, 执行编码
                // 5. 执行编码, 成功, 加入缓存
                // 6. 发送对应结果
                val cached = runCatching { estimateCache[request.getKey] }.getOrNull()
                if (cached != null) {
                    emit(cached.toSizeEstimate(request))
                    return@collect
                }
                emit(FileSizeState.Calculating)
                // Any exception thrown by estimateInternal lands in onFailure and becomes Unknown,
                // so collection continues for later parameter changes.
                runCatching {
                    estimateInternal(request)
                }
                    .onSuccess {
                        // The result key equals request.getKey, so the next request with the same
                        // format and effective quality is served from the cache.
                        estimateCache[it.key] = it
                        emit(it.toSizeEstimate(request))
                    }
                    .onFailure {
                        LogUtils.e("est error", it)
                        emit(FileSizeState.Unknown)
                    }
            }
        }
            .flowOn(Dispatchers.IO)
            .buffer(0)
    }

    private suspend fun estimateInternal(request: EstRequest): EstResult {
        if (request.width <= 0 || request.height <= 0) {
            Preconditions.fail("width or height must be greater than 0")
        }
        val thumbSource = this@SizeEstimator.thumbSource
            ?: run {
                Preconditions.fail("thumbSource is null")
            }
        val encoder = encoderProvider.create(
            request.format,
            isLossy,
        )
            ?: run {
                Preconditions.fail("encoder is null")
            }
        val fetch = thumbSource
            .toOkioPath()
            .let {
                SourceFetchResult(
                    coil3.decode.ImageSource(it, FileSystem.SYSTEM),
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(thumbSource.extension),
                    DataSource.DISK
                )
            }
        // The real width and height are kept in the request; only the sample is encoded at this
        // reduced size, and toSizeEstimate scales back by area.
        val size = SizeUtils.scaleToFit(request.width, request.height, 200)
        val result = encoder.transcode(
            fetch,
            DimensionFactory.create(size.width, size.height),
            request.quality,
        ) ?: Preconditions.fail("encode failed")
        // Takes the encoded file's byte length from metadata, or 0 when it is unavailable; use
        // closes the source after the read.
        val size1 = result
            .source
            .use { _ ->
                result
                    .source
                    .fileSystem
                    .metadataOrNull(result.source.file())
                    ?.size
                    ?: 0L
            }

        LogUtils.e("encoderResult", result, size1)
        return EstResult(
            request.getKey,
            size.width,
            size.height,
            size1
        )
    }

    private data class EstRequest(
        val format: String = Bitmap.CompressFormat.PNG.name.lowercase(),
        val quality: Int = 100,
        val width: Int = 0,
        val height: Int = 0,
    ) {
        /**
         * Quality counts only for jpeg, so png at 80 and png at 50 both map to (png, 100) and
         * share one cache entry.
         */
        val getKey: EstKey
            get() = EstKey(
                format = format,
                quality = if (format == Bitmap.CompressFormat.JPEG.name.lowercase()) quality else 100
            )
    }

    private data class EstResult(
        val key: EstKey,
        val width: Int,
        val height: Int,
        val size: Long,
    ) {
        /**
         * Example: a 200x150 sample of 10,000 bytes and a request of 800x600 give scaleCoef
         * 480000/30000 = 16. A non-heif format yields 8, so 80,000 bytes; heif yields 80, so
         * 800,000 bytes.
         */
        fun toSizeEstimate(request: EstRequest): FileSizeState {
            // 按像素面积比缩放采样结果的大小 (浮点除法)
            val scaleCoef = request.width.toDouble() * request.height / (width.toDouble() * height)

            // heif 乘 5, 其余格式减半
            val qualityFactor = if (request.format == "heif") {
                scaleCoef * 5
            } else {
                scaleCoef / 2
            }

            return FileSizeState.Bytes((size * qualityFactor).toLong())
        }
    }
}
