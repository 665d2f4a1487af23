/*
 * Warps faces in a source bitmap and hands each warped frame to a listener on the main thread.
 * updateBitmap launches applyFaceWarp, which finds landmarks (from an injected LandmarkSource or
 * the built-in detector), rebuilds faceEffects, prepares the renderer and publishes face
 * rectangles to the result sink. When faces are found, it loads the reshape mappings once and then
 * collects paramFlow, so each new style re-renders the same bitmap on Dispatchers.Default. Runs
 * are serialized by a MutatorMutex, and output bitmaps come from Glide's pool, with displayBitmap
 * holding the one currently shown. Set the with* collaborators before updateBitmap, and call close
 * when done.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.util.Log
import android.widget.Toast
import androidx.collection.mutableIntObjectMapOf
import androidx.collection.mutableScatterMapOf
import androidx.compose.foundation.MutatorMutex
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.io.IOException
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.conflate

/**
 * regionType is used only to pick the render strategy: MeshWarpFilter for FULL_FRAME and
 * SplitRegionFaceWarp for SPLIT_REGION.
 */
class FaceWarpRender(regionType: RegionType = RegionType.FULL_FRAME) : AutoCloseable {
    private var landmarkSource: LandmarkSource? = null
    private var paramProvider: StyleProvider? = null
    private var listener: RenderListener? = null
    private var resultSink: FaceListener? = null
    private var bitmapPool: BitmapPool? = null
    /**
     * The rendered bitmap the listener was last given. It is returned to the pool when a newer
     * render replaces it, or when a frame has no faces.
     */
    private var displayBitmap: Bitmap? = null
    /**
     * Compared by identity in updateBitmap, so passing the same instance again is ignored.
     */
    private var lastBitmap: Bitmap? = null
    /**
     * Main-bound so listener calls and displayBitmap swaps happen on one thread. SupervisorJob
     * keeps one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Keyed by faceIndex. It is cleared and refilled for every frame in updateFaces, then looked
     * up by faceId in buildWarpParams.
     */
    private val faceEffects = mutableIntObjectMapOf<LandmarkHolder>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val meshConfig: FaceWarpApplyConfig = defaultFaceWarpApplyConfig()
    private val renderer: RenderStrategy = when (regionType) {
        RegionType.FULL_FRAME -> MeshWarpFilter()
        RegionType.SPLIT_REGION -> SplitRegionFaceWarp()
    }
    /**
     * Keyed by ReshapeMapping.effectName, which ParamStrength.name must match. It is filled at
     * most once by a successful load.
     */
    private val mappings = mutableScatterMapOf<String, ReshapeMapping>()
    private val callback = RenderCallback()
    /**
     * With no provider, the source yields a param with no faces, so buildWarpParams produces no
     * effects.
     */
    private val paramFlow by lazy {
        MutexFlow(source = { paramProvider?.style ?: FaceWarpRenderParam2(emptyList()) })
    }
    /**
     * Each mutate call on default priority cancels a mutation already running, so a new bitmap
     * ends the previous bitmap's param collection.
     */
    private val mutex = MutatorMutex()
    private val landmarkDetector: FaceLandmarkDetector by lazy {
        FaceLandmarkDetector()
    }

    fun getRenderResult(): WarpResult? = renderer.result

    fun withLandmarkSource(source: LandmarkSource) = apply {
        this.landmarkSource = source
    }

    fun withParamProvider(paramProvider: StyleProvider) = apply {
        this.paramProvider = paramProvider
    }

    fun withListener(listener: RenderListener) = apply {
        this.listener = listener
    }

    fun withResultSink(sink: FaceListener) = apply {
        this.resultSink = sink
    }

    fun refreshParams() {
        paramFlow.dispose()
    }

    // Runs the log call with the logger's counters pinned to their current values and restores them afterwards.
    private inline fun logDebug(block: () -> Unit) {
        val settings = Logger3.settings
        val depth = settings.stackDepth
        val offset = settings.stackOffset
        // When logging is disabled, the block never runs, so its message string is never built.
        if (!settings.isEnabled) return
        val savedDepth: Int
        val savedOffset: Int
        synchronized(settings) {
            savedDepth = settings.stackDepth
            savedOffset = settings.stackOffset
        }
        settings.stackDepth = depth
        settings.stackOffset = offset
        try {
            block()
        } finally {
            synchronized(settings) {
                // The saved values are restored only if nothing changed the counters during the
                // block, so a concurrent change is not overwritten.
                if (settings.stackDepth == depth && settings.stackOffset == offset) {
                    settings.stackDepth = savedDepth
                    settings.stackOffset = savedOffset
                }
            }
        }
    }

    // Default apply config with its mesh size passed through MeshSizeLimiter.
    private fun defaultFaceWarpApplyConfig(): FaceWarpApplyConfig {
        val config = FaceWarpApplyConfig()
        // Both values are clamped to 2..112, so a default of 200x1 comes back as 112x2.
        val constrained = MeshSizeLimiter.constrain(config.maxMeshColumns, config.maxMeshRows)
        // Unpacks the Long: the high 32 bits hold columns and the low 32 bits hold rows. For
        // 50x30, (50 shl 32) or 30 gives back 50 and 30.
        val width = (constrained shr 32).toInt()
        val height = (constrained and 0xffffffffL).toInt()
        if (width != config.maxMeshColumns || height != config.maxMeshRows) {
            logDebug {
                Logger3.d2(
                    TAG,
                    "defaultFaceWarpApplyConfig mesh constrained: ${config.maxMeshColumns}x${config.maxMeshRows} -> ${width}x$height"
                )
            }
        }
        return config.copy(maxMeshColumns = width, maxMeshRows = height)
    }

    /**
     * Pooled bitmaps come back with their old pixels. A fresh bitmap is created only when no pool
     * has been set.
     */
    private fun obtainBitmap(width: Int, height: Int): Bitmap =
        bitmapPool?.getDirty(width, height, Bitmap.Config.ARGB_8888)
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

    private fun releaseBitmap(bitmap: Bitmap) {
        // Recycled or immutable bitmaps are neither pooled nor recycled again.
        if (bitmap.isRecycled || !bitmap.isMutable) return
        val pool = bitmapPool
        if (pool == null) {
            bitmap.recycle()
        } else {
            pool.put(bitmap)
        }
    }

    private suspend fun collectAndApplyWarp(bitmap: Bitmap) {
        // conflate keeps only the latest param if several arrive while a render is running. Every
        // emission rebuilds the warp params against the same bitmap.
        paramFlow.conflate().collect { params ->
            logDebug { Logger3.d2(TAG, "applyFaceWarp: faceWarpParamFlow emitted new param: $params") }
            val warpParams = buildWarpParams(bitmap.width, bitmap.height, params)
            val resultBitmap =
                runCatching {
                    // Rendering runs off the main thread. Any exception is caught by runCatching,
                    // so a failed frame is only logged and displayBitmap is kept.
                    withContext(Dispatchers.Default) {
                        renderer.renderBitmap(
                            source = bitmap,
                            faceEffects = warpParams.faceEffects,
                            config = warpParams.config,
                            bitmapProvider = callback,
                            paint = paint,
                        )
                    }
                }
            resultBitmap.onSuccess {
                withContext(Dispatchers.Main) {
                    // The listener gets the new bitmap before the previous one goes back to the
                    // pool, and both happen on Main so they never interleave with the Main-side
                    // release in applyFaceWarp.
                    val old = displayBitmap
                    displayBitmap = it
                    listener?.onRender(it)
                    old?.let(::releaseBitmap)
                }
            }.onFailure {
                Log.e(TAG, "apply face warp failed", it)
            }
        }
    }

    private suspend fun updateLandmarks(context: Context, source: Bitmap) {
        // A failing detector counts as no faces, so the frame takes the no-face path in
        // applyFaceWarp.
        val face = runCatching { detectLandmarks(context, source) }.getOrElse { emptyList() }
        updateFaces(source.width, source.height, face)
        val scale = IntSize(source.width, source.height)
        publishRects(scale, face)
        logDebug { Logger3.d2(TAG, "detectLandmarks: ${face.size} faces detected") }
    }

    /**
     * Switches to Main for the sink, and returns without mapping anything if no sink is set.
     */
    private suspend fun publishRects(size: IntSize, faces: List<FaceLandmarks>) = withContext(Dispatchers.Main) {
        val list = resultSink ?: return@withContext
        val fuFaces = faces.map { FuFace(it.faceIndex, mapRect(it.meshInfo, size)) }
        list.onFacesDetected(fuFaces)
    }

    /**
     * Landmark bounds are fractions of the image. Each edge is scaled by its own axis and clamped
     * to the image.
     */
    private fun mapRect(bounds: BoundsRect, size: IntSize) = Rect(
        scaleX(size, bounds.left),
        scaleY(size, bounds.top),
        scaleX(size, bounds.right),
        scaleY(size, bounds.bottom)
    )

    /**
     * For example, 0.25 on a width of 400 gives 100, while 1.2 gives 480 and is clamped to 400.
     */
    private fun scaleX(size: IntSize, value: Float): Float {
        val width = size.width.toFloat()
        return (value * width).coerceIn(0f, width)
    }

    private fun scaleY(size: IntSize, value: Float): Float {
        val height = size.height.toFloat()
        return (value * height).coerceIn(0f, height)
    }

    private suspend fun applyFaceWarp(context: Context, bitmap: Bitmap) = mutex.mutate {
        // Must come before the emptiness check, since this call refills faceEffects for the
        // current bitmap.
        updateLandmarks(context, bitmap)
        // With no faces nothing is rendered; the listener is given the source and only then does
        // the previous result go back to the pool.
        if (faceEffects.isEmpty()) {
            withContext(Dispatchers.Main) {
                listener?.onRender(bitmap)
                (displayBitmap)?.let {
                    releaseBitmap(it)
                    displayBitmap = null
                }
            }
            return@mutate
        }
        // Mappings are loaded lazily, only once a frame actually contains faces.
        loadFaceWarpMappingData(context)
        // This suspends inside the mutation until the param flow completes or a newer updateBitmap
        // cancels it.
        collectAndApplyWarp(bitmap)
    }

    /**
     * A face in the params with no detected landmarks is skipped, as is any face for which
     * combinationParam returns null.
     */
    private fun buildWarpParams(width: Int, height: Int, renderParam: FaceWarpRenderParam2): FaceWarpRenderParam {
        val effects = ArrayList<FaceWarpFaceEffect>()
        renderParam.faceParams.forEach { param ->
            val holder = faceEffects[param.faceId] ?: return@forEach
            val effect = combinationParam(param.faceId, holder, param.paramStrengths)
            if (effect != null) {
                effects.add(effect)
            }
        }

        val warpParams = FaceWarpRenderParam(
            sourceWidth = width,
            sourceHeight = height,
            faceEffects = effects,
            config = meshConfig
        )

        return warpParams
    }

    private fun combinationParam(
        faceId: Int,
        landmark: LandmarkHolder,
        paramStrengths: List<ParamStrength>
    ): FaceWarpFaceEffect? {
        // With no strengths, this face gets no effect at all, rather than an effect with nothing
        // in it.
        if (paramStrengths.isEmpty()) {
            logDebug {
                Logger3.d2(TAG, "combinationParam: no paramStrengths for faceId: $faceId, skipping", paramProvider)
            }
            return null
        }
        // Each strength is kept only if a mapping exists under its name and it rounds to a nonzero
        // integer. For example, 0.4 rounds to 0 and is dropped, while 0.6 becomes 1. If every
        // entry is dropped, an effect with an empty mapping sequence is still returned.
        val effectParams = paramStrengths.mapNotNull {
            val mappingData = mappings[it.name]
            if (mappingData == null) {
                logDebug {
                    Logger3.d2(TAG, "combinationParam: mappingData not found for effectName: ${it.name}")
                }
                return@mapNotNull null
            }
            val intValue = it.strength.roundToInt()
            if (intValue == 0) {
                logDebug {
                    Logger3.d2(TAG, "combinationParam: strength is 0 for effectName: ${it.name}, skipping")
                }
                return@mapNotNull null
            }
            StrengthDataPair(intValue, mappingData)
        }

        val effect = FaceWarpFaceEffect(
            faceLandmarks = landmark,
            mappings = effectParams.asSequence()
        )

        return effect
    }

    /**
     * The injected source takes precedence. If it is unset or returns null, the built-in detector
     * runs.
     */
    private suspend fun detectLandmarks(
        context: Context,
        source: Bitmap
    ) = landmarkSource?.landmarksFor(source) ?: detectFaceLandmarks(context, source)

    private suspend fun detectFaceLandmarks(
        context: Context,
        source: Bitmap
    ): List<FaceLandmarks> {
        val level = DetectionOptions(4)
        val result = landmarkDetector.detectWithOptions(
            context = context,
            bitmap = source,
            options = level,
        )
        return result.getFaceList()
    }

    private fun updateFaces(width: Int, height: Int, faces: List<FaceLandmarks>) {
        // Cleared first so faces from the previous frame cannot linger. The renderer is then
        // prepared with the same list and size.
        faceEffects.clear()
        faces.forEach {
            val data =
                LandmarkData(it.landmarks, it.faceIndex, 0)
            faceEffects.put(it.faceIndex, data)
        }
        renderer.prepare(width, height, faces, meshConfig)
    }

    /**
     * Expected on the main thread, since lastBitmap and bitmapPool are set here without locking.
     */
    fun updateBitmap(context: Context, src: Bitmap) {
        logDebug { Logger3.d2(TAG, "init bitmap: ${src.width}x${src.height}, isRecycled: ${src.isRecycled}") }

        if (lastBitmap === src) return
        lastBitmap = src

        if (bitmapPool == null) {
            // The pool is taken from Glide on the first call. Until then, obtainBitmap falls back
            // to plain allocation and releaseBitmap recycles.
            bitmapPool = Glide.get(context).bitmapPool
        }
        scope.launch {
            applyFaceWarp(context, src)
        }
    }

    override fun close() {
        // Cancelling the scope stops any running detection or param collection before the renderer
        // is closed.
        scope.cancel("FaceWarpRender closed")
        renderer.close()
    }

    private suspend fun loadFaceWarpMappingData(context: Context) {
        // Loading happens once. A failed load leaves the map empty, so the next frame with faces
        // tries again.
        if (mappings.isNotEmpty()) return
        // This local list shadows the field, which is reached through this.mappings below.
        val mappings: List<ReshapeMapping> = try {
            withContext(Dispatchers.IO) {
                context.assets.open("facewarp/face_warp_mappings.fwpkg").use {
                    FaceWarpPackageReader.INSTANCE.parseStream(it)
                }
            }
        } catch (e: IOException) {
            ToastUtils.show(context, "load Warp Model Fail", Toast.LENGTH_LONG)
            Log.e(TAG, "load face warp mapping data failed", e)
            emptyList()
        }
        mappings.forEach { this.mappings[it.effectName] = it }
        logDebug { Logger3.d2(TAG, "loadFaceWarpMappingData: ${this.mappings.size} mappings loaded") }
    }

    companion object {
        private const val TAG: String = "FaceWarpRender"
    }

    /** Told each newly rendered frame, on the main thread. */
    fun interface RenderListener {
        fun onRender(bitmap: Bitmap)
    }

    /** Landmarks of the faces in a source bitmap, used instead of running the detector. */
    interface LandmarkSource {
        suspend fun landmarksFor(bitmap: Bitmap): List<FaceLandmarks>?
    }

    /** Keeps the warp mesh within 2..MAX_MESH_SIZE cells each way; packs columns and rows into a Long. */
    private object MeshSizeLimiter {
        private const val MAX_MESH_SIZE = 112

        fun constrain(columns: Int, rows: Int): Long {
            val c = columns.coerceIn(2, MAX_MESH_SIZE)
            val r = rows.coerceIn(2, MAX_MESH_SIZE)
            // The mask keeps rows in the low 32 bits, and the shifted columns fill the high half.
            return (c.toLong() shl 32) or (r.toLong() and 0xffffffffL)
        }
    }

    /**
     * Gives the renderer this class's pool-backed allocation and release, so its bitmaps follow
     * the same pool rules.
     */
    private inner class RenderCallback : BitmapProvider {
        override fun createBitmap(
            width: Int,
            height: Int
        ): Bitmap = obtainBitmap(width, height)

        override fun releaseBitmap(bitmap: Bitmap) {
            this@FaceWarpRender.releaseBitmap(bitmap)
        }
    }
}
