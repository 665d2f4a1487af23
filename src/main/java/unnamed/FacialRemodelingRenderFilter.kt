/*
 * Wraps a face renderer in a GPUImage filter that applies beauty and remodeling either to the
 * whole frame or to single faces, driven by an integer state machine. Each onDraw runs queued GL
 * tasks, drains face invalidations posted by the setters into composer cache clears, then picks a
 * path from filterState: AWAIT_FACIAL_SEGMENTATION detects faces first, GLOBAL and NO_FACE render
 * with defaultParams only, and LOCAL blends per-face params through the composer. Detection fills
 * faceStates and trackedFaceCount, which the local path and refreshState read;
 * pendingInvalidations is the one field guarded by a lock.
 */
package unnamed

import android.content.Context
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Log
import androidx.collection.IntObjectMap
import androidx.collection.IntSet
import androidx.collection.MutableIntSet
import androidx.collection.MutableObjectList
import androidx.collection.ObjectList
import androidx.collection.emptyIntSet
import androidx.collection.emptyObjectList
import androidx.collection.mutableIntObjectMapOf
import androidx.collection.mutableIntSetOf
import androidx.compose.ui.geometry.Rect
import java.nio.FloatBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * drawByState sends UNINITIALIZED, FAILED and any unknown value to the unmodified base draw.
 */
private object FacialRemodelingFilterState {
    const val UNINITIALIZED = 0
    const val AWAIT_FACIAL_SEGMENTATION = 1
    const val GLOBAL = 2
    const val LOCAL = 3
    const val NO_FACE = 4
    const val FAILED = 5
}

class FacialRemodelingRenderFilter(
    context: Context,
    faceBeautyState: Lazy<FaceBeautyState>,
) : GPUImageFilter() {

    companion object {
        const val TAG = "FacialRemodelingRenderFilter"

        /**
         * While false, logGlError returns at once and never calls glGetError.
         */
        private const val GL_ERROR_CHECK = false

        /**
         * Face indices are accepted only in [0, 10), and detection keeps at most this many faces.
         */
        private const val MAX_FACES = 10

        /**
         * Read once when the class loads, so later changes to the flag are not seen.
         */
        private val DEBUG_LOG = AppFeatures.isDebugBuildCached()

        // Invalidation key that marks every face cache as stale.
        private const val GLOBAL_INVALIDATION = -1
    }

    /**
     * Sorts faces by ascending index, so take(MAX_FACES) in applyDetectedFaces keeps the lowest
     * indices.
     */
    class FaceIndexComparator : Comparator<FuFace> {
        override fun compare(
            left: FuFace,
            right: FuFace,
        ): Int = compareValues(left.faceIndex, right.faceIndex)
    }

    /**
     * Gets the clamped, sorted face list after each applyDetectedFaces, or an empty list when
     * nothing is in range.
     */
    private var faceListener: FaceListener? = null

    /**
     * When set and it returns a list, that list replaces built-in detection; a null result falls
     * back to detectFacesInTexture.
     */
    private var faceDetector: FaceDetector2? = null

    /**
     * True only inside runPendingOnDrawTasksGuarded, so base-class calls to runPendingOnDrawTasks
     * at other times do nothing.
     */
    private var runningPendingTasks = false

    private var filterState = FacialRemodelingFilterState.UNINITIALIZED

    /**
     * One more than the highest detected face index, not the number of faces: faces 0 and 3 give
     * 4.
     */
    var trackedFaceCount = 0
        private set

    /**
     * Global params used by every draw path; updateDefaultParams merges into this same object.
     */
    private var defaultParams =
        FaceBeautyParams()
    /**
     * Keyed by face index; entries are never removed by detection, so customized params survive
     * frames where the face is missing.
     */
    private val faceStates = mutableIntObjectMapOf<SingleFaceParams>()

    private val localParamsSelector =
        ActiveParamsCache()
    private val faceRenderer =
        FaceRenderer(
            context = context,
            configLazy = faceBeautyState,
            renderCallback = { },
        )
    /**
     * NONE thread safety suits use from the GL thread; only drawLocalWithCache reads
     * composer.value unguarded, so the composer is first built on the first local draw and other
     * callers check isInitialized.
     */
    private val composer =
        lazy(LazyThreadSafetyMode.NONE) {
            FaceRemodelingComposer(
                pipeline = faceRenderer,
                copier = this::drawTextureToCurrentFramebuffer,
            )
        }
    /**
     * Written by markFaceInvalidated under its own monitor and drained once per frame by
     * takePendingInvalidations.
     */
    private val pendingInvalidations = mutableIntSetOf()
    /**
     * Reused to hold each drained batch, so the set takePendingInvalidations returns is
     * overwritten on the next call.
     */
    private val scratchSet = mutableIntSetOf()

    override fun onInitialized() {
        super.onInitialized()

        faceRenderer.init()
        // A renderer that fails init leaves the filter in FAILED, where it draws the source
        // unchanged.
        transitionState(
            if (faceRenderer.isReady) {
                FacialRemodelingFilterState.AWAIT_FACIAL_SEGMENTATION
            } else {
                FacialRemodelingFilterState.FAILED
            },
            "filter initialized",
        )
    }

    /**
     * Drops cached composer output and the tracked count because face rects depend on output size,
     * then forces detection on the next frame.
     */
    override fun onOutputSizeChanged(
        width: Int,
        height: Int,
    ) {
        super.onOutputSizeChanged(width, height)

        faceRenderer.onSizeChanged(width, height)
        if (composer.isInitialized()) {
            composer.value.reset()
        }

        trackedFaceCount = 0
        // UNINITIALIZED and FAILED are kept so a resize cannot bring back a filter that never
        // initialized or failed.
        if (filterState != FacialRemodelingFilterState.UNINITIALIZED &&
            filterState != FacialRemodelingFilterState.FAILED
        ) {
            transitionState(FacialRemodelingFilterState.AWAIT_FACIAL_SEGMENTATION, "output size changed")
        }
    }

    /**
     * Queued tasks run before invalidations are drained, so invalidations they add and state they
     * change are applied before this frame's path is chosen; any exception draws the source
     * texture unchanged through the base filter.
     */
    override fun onDraw(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?,
    ) {
        // Done every frame in debug builds, setting both kit and core log levels to OFF.
        resetFaceLogLevel()

        try {
            logGlError { "pre draw" }

            runPendingOnDrawTasksGuarded()
            logGlError { "post runPendingOnDrawTasks" }

            processPendingInvalidations()

            logFilterState("onDraw")

            drawByState(textureId, cubeBuffer, textureBuffer)
        } catch (exception: Exception) {
            logError("Error during onDraw: ${exception.message}", exception)
            super.onDraw(textureId, cubeBuffer, textureBuffer)
        }
    }

    /**
     * Releases renderer and all composer resources and clears face data; defaultParams is kept and
     * only has applyAllEffects called on it.
     */
    override fun onDestroy() {
        super.onDestroy()

        faceRenderer.release()
        disableComposer()
        transitionState(FacialRemodelingFilterState.UNINITIALIZED, "filter destroyed")
        trackedFaceCount = 0
        faceStates.clear()
        synchronized(pendingInvalidations) {
            pendingInvalidations.clear()
        }
        defaultParams.applyAllEffects()
    }

    // Pending draw tasks only run from runPendingOnDrawTasksGuarded().
    override fun runPendingOnDrawTasks() {
        // The flag is set only by runPendingOnDrawTasksGuarded, so tasks run at the point onDraw
        // chooses.
        if (runningPendingTasks) {
            super.runPendingOnDrawTasks()
        }
    }

    /**
     * Suspends until the renderer's prepareEngine returns.
     */
    suspend fun awaitFaceRenderer() {
        faceRenderer.prepareEngine()
    }

    fun setFaceListener(listener: FaceListener?) {
        faceListener = listener
    }

    fun setFaceDetector(detector: FaceDetector2?) {
        faceDetector = detector
    }

    /**
     * Runs built-in detection only; it does not change faceStates, trackedFaceCount or
     * filterState.
     */
    fun detectFaces(textureId: Int): List<FuFace> {
        if (outputWidth <= 0 || outputHeight <= 0) return emptyList()
        return detectFacesInTexture(textureId)
    }

    /**
     * Feeds faces from outside through the same update as on-frame detection, then moves to
     * NO_FACE or reruns refreshState; returns whether any face index was in range.
     */
    fun applyFaceList(
        faceList: List<FuFace>,
        source: String = "external",
    ): Boolean {
        val hasTracked = applyDetectedFaces(faceList, source)
        onDetectionResult(hasTracked)
        return hasTracked
    }

    /**
     * Makes faceStates match the map: customized faces missing from it are reset and each entry is
     * merged. With customized faces {0, 2} and a map of {2, 5}, face 0 is reset and faces 2 and 5
     * are set. Removals are gathered first because resetFaceParams writes to faceStates while it
     * is being iterated.
     */
    fun syncFaceParams(faceParams: IntObjectMap<FaceBeautyParams>): Boolean {
        var changed = false
        val removeFaceIndices = MutableIntSet()
        faceStates.forEach { faceIndex, state ->
            if (state.hasCustomizedParams && !faceParams.containsKey(faceIndex)) {
                removeFaceIndices.add(faceIndex)
            }
        }
        removeFaceIndices.forEach { faceIndex ->
            changed = resetFaceParams(faceIndex) || changed
        }
        faceParams.forEach { faceIndex, params ->
            changed = setFaceParams(faceIndex, params) || changed
        }
        return changed
    }

    fun updateDefaultParams(params: FaceBeautyParams): Boolean {
        // Only a real change marks the global invalidation, which releases all composer caches on
        // the next frame.
        val changed = defaultParams.mergeFrom(params)
        return changed.also {
            if (it) {
                markGlobalInvalidation()
            }
        }
    }

    fun setFaceParams(
        faceIndex: Int,
        params: FaceBeautyParams,
    ): Boolean {
        // Out-of-range indices fail the debug assert and change nothing.
        if (faceIndex !in 0 until MAX_FACES) {
            DebugAssert.fail("faceIndex must be in [0, $MAX_FACES)")
            return false
        }

        val currentState = faceStates[faceIndex]
        val currentParams = currentState?.params ?: FaceBeautyParams()
        val changed = currentParams.mergeFrom(params)
        val alreadyCustomized = currentState?.hasCustomizedParams == true
        // When a face first becomes customized with no value change, its change count is still
        // bumped, and the return value and invalidation below treat it as a change.
        if (!alreadyCustomized && !changed) {
            currentParams.bumpChangeCount()
        }

        faceStates[faceIndex] =
            SingleFaceParams(
                faceIndex = faceIndex,
                params = currentParams,
                hasCustomizedParams = true,
                maskMarkColor = currentState?.maskMarkColor ?: (faceIndex + 1).toByte(),
                rect = currentState?.rect ?: Rect.Zero,
            )
        if (changed || !alreadyCustomized) {
            markFaceInvalidated(faceIndex)
        }
        return changed || !alreadyCustomized
    }

    /**
     * Returns false when the face has no entry or is not customized; otherwise installs fresh
     * params with a bumped change count and keeps rect and mark color through copy.
     */
    fun resetFaceParams(faceIndex: Int): Boolean {
        val currentState = faceStates[faceIndex] ?: return false
        if (!currentState.hasCustomizedParams) {
            return false
        }

        val cleanParams = FaceBeautyParams()
        cleanParams.bumpChangeCount()
        faceStates[faceIndex] =
            currentState.copy(
                params = cleanParams,
                hasCustomizedParams = false,
            )
        markFaceInvalidated(faceIndex)
        return true
    }

    /**
     * Queued with runOnDraw so it runs on the GL thread at the start of the next onDraw, before
     * that frame's state dispatch, making that frame detect faces again.
     */
    fun resetFaceSegmentationState() {
        runOnDraw {
            resetComposerIfInitialized()
            if (filterState != FacialRemodelingFilterState.UNINITIALIZED &&
                filterState != FacialRemodelingFilterState.FAILED
            ) {
                transitionState(
                    FacialRemodelingFilterState.AWAIT_FACIAL_SEGMENTATION,
                    "face segmentation invalidated",
                )
            }
        }
    }

    fun markGlobalInvalidation() {
        markFaceInvalidated(GLOBAL_INVALIDATION)
    }

    /**
     * Same as resetFaceParams but drops the result.
     */
    fun resetFace(faceIndex: Int) {
        resetFaceParams(faceIndex)
    }

    private inline fun <T> buildObjectList(
        capacity: Int,
        builder: MutableObjectList<T>.() -> Unit,
    ): ObjectList<T> = MutableObjectList<T>(capacity).apply(builder)

    /**
     * Clamps each edge into the output and then reorders, so a flipped rect still comes out valid:
     * (-10, 20, 50, 5) in 100×100 becomes (0, 5, 50, 20).
     */
    private fun clampRectToOutput(rect: Rect): Rect {
        val left = rect.left.coerceIn(0f, outputWidth.toFloat())
        val top = rect.top.coerceIn(0f, outputHeight.toFloat())
        val right = rect.right.coerceIn(0f, outputWidth.toFloat())
        val bottom = rect.bottom.coerceIn(0f, outputHeight.toFloat())
        return Rect(
            left = minOf(left, right),
            top = minOf(top, bottom),
            right = maxOf(left, right),
            bottom = maxOf(top, bottom),
        )
    }

    private fun logFilterState(phase: String) {
        logDebug {
            "$phase state=${stateName(filterState)}, trackedFaceCount=$trackedFaceCount"
        }
    }

    private fun logDebug(message: () -> String) {
        if (DEBUG_LOG) {
            Log.d(TAG, message())
        }
    }

    private fun logError(
        message: String,
        throwable: Throwable? = null,
    ) {
        if (throwable == null) {
            Log.e(TAG, message)
        } else {
            Log.e(TAG, message, throwable)
        }
    }

    /**
     * Loops because GL can queue several errors; the message lambda is evaluated once per error.
     */
    private fun logGlError(message: () -> String = { TAG }) {
        if (!GL_ERROR_CHECK) return

        var error = GLES20.glGetError()
        while (error != GLES20.GL_NO_ERROR) {
            logError("${message()} OpenGL Error: $error, ${GLUtils.getEGLErrorString(error)}")
            error = GLES20.glGetError()
        }
    }

    private fun resetFaceLogLevel() {
        if (AppFeatures.isDebugBuildCached()) {
            val level = Logger8.LogLevel.OFF
            AppEnvironment.setKitLogLevel(level)
            AppEnvironment.setCoreLogLevel(level)
        }
    }

    /**
     * The finally clears the flag even when a queued task throws, so a failed task does not leave
     * later base-class calls running tasks.
     */
    private fun runPendingOnDrawTasksGuarded() {
        runningPendingTasks = true
        try {
            super.runPendingOnDrawTasks()
        } finally {
            runningPendingTasks = false
        }
    }

    /**
     * refreshState runs after the caches are cleared so the state matches the new params in the
     * same frame.
     */
    private fun processPendingInvalidations() {
        val invalidations = takePendingInvalidations()
        if (invalidations.isEmpty()) {
            return
        }
        logDebug { "process invalidated face params: $invalidations" }
        applyInvalidations(invalidations)
        refreshState()
    }

    /**
     * A transition to the current state only logs and changes nothing.
     */
    private fun transitionState(
        nextState: Int,
        reason: String,
    ) {
        val previousState = filterState
        if (previousState == nextState) {
            logDebug { "state remains ${stateName(nextState)}, reason=$reason" }
            return
        }

        logDebug { "state ${stateName(previousState)} -> ${stateName(nextState)}, reason=$reason" }
        filterState = nextState
    }

    private fun stateName(state: Int): String =
        when (state) {
            FacialRemodelingFilterState.UNINITIALIZED -> "UNINITIALIZED"
            FacialRemodelingFilterState.AWAIT_FACIAL_SEGMENTATION -> "AWAIT_FACIAL_SEGMENTATION"
            FacialRemodelingFilterState.GLOBAL -> "GLOBAL"
            FacialRemodelingFilterState.LOCAL -> "LOCAL"
            FacialRemodelingFilterState.NO_FACE -> "NO_FACE"
            FacialRemodelingFilterState.FAILED -> "FAILED"
            else -> "UNKNOWN($state)"
        }

    /**
     * Invalidates the composer's cached output without creating the composer.
     */
    private fun resetComposerIfInitialized() {
        if (composer.isInitialized()) {
            composer.value.invalidateCache()
        }
    }

    /**
     * Returns whether the key was new; repeated marks for one face collapse to a single entry.
     */
    private fun markFaceInvalidated(faceIndex: Int): Boolean =
        synchronized(pendingInvalidations) {
            pendingInvalidations.add(faceIndex)
        }

    /**
     * Copies and clears under the lock so setters on other threads are never lost between copy and
     * clear.
     */
    private fun takePendingInvalidations(): IntSet =
        synchronized(pendingInvalidations) {
            if (pendingInvalidations.isEmpty()) {
                emptyIntSet()
            } else {
                scratchSet.clear()
                scratchSet.addAll(pendingInvalidations)
                pendingInvalidations.clear()
                scratchSet
            }
        }

    /**
     * Without a composer nothing is cached, so pending keys are dropped. The global key releases
     * every cache and skips per-face handling; otherwise a customized face has its cache cleared
     * and any other face has its cache removed, and out-of-range keys are ignored.
     */
    private fun applyInvalidations(invalidations: IntSet) {
        if (!composer.isInitialized()) return

        val currentComposer = composer.value
        if (invalidations.contains(GLOBAL_INVALIDATION)) {
            currentComposer.releaseCaches()
            return
        }

        invalidations.forEach { faceIndex ->
            if (faceIndex !in 0 until MAX_FACES) {
                return@forEach
            }

            val faceState = faceStates[faceIndex]
            if (faceState != null && faceState.hasCustomizedParams) {
                currentComposer.clearFaceCache(faceIndex)
            } else {
                currentComposer.removeFaceCache(faceIndex)
            }
        }
    }

    private fun disableComposer() {
        if (composer.isInitialized()) {
            // Releases all composer resources, not only caches.
            composer.value.releaseResources(releaseCachesOnly = false)
        }
    }

    private fun enableComposer() {
        if (composer.isInitialized()) {
            // Releases only the composer's caches and keeps its other resources.
            composer.value.releaseResources(releaseCachesOnly = true)
        }
    }

    // Values inside [-1.5, 1.5] are treated as normalized and scaled to the output size.
    private fun normalizedToRect(values: FloatArray): RectF {
        // A single value outside the range makes all four be read as pixels. At 1000×800, [0.1,
        // 0.2, 0.5, 0.6] becomes (100, 160, 500, 480); corners may come in either order.
        val normalized = values.all { it in -1.5f..1.5f }
        val widthScale = if (normalized) outputWidth.toFloat() else 1f
        val heightScale = if (normalized) outputHeight.toFloat() else 1f
        return RectF(
            (minOf(values[0], values[2]) * widthScale).coerceIn(0f, outputWidth.toFloat()),
            (minOf(values[1], values[3]) * heightScale).coerceIn(0f, outputHeight.toFloat()),
            (maxOf(values[0], values[2]) * widthScale).coerceIn(0f, outputWidth.toFloat()),
            (maxOf(values[1], values[3]) * heightScale).coerceIn(0f, outputHeight.toFloat()),
        )
    }

    /**
     * Only a null from the delegate triggers built-in detection; an empty delegate list yields
     * false and is not retried.
     */
    private fun detectAndApplyFaces(textureId: Int): Boolean =
        if (outputWidth <= 0 || outputHeight <= 0) {
            applyDetectedFaces(emptyList(), "invalidOutputSize")
        } else {
            faceDetector
                ?.invoke(textureId, outputWidth, outputHeight)
                ?.let { faceList ->
                    applyDetectedFaces(faceList, "delegate")
                } ?: applyDetectedFaces(detectFacesInTexture(textureId), "fu")
        }

    private fun drawDetectedFaces(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?,
    ) {
        val detectedFaces = detectAndApplyFaces(textureId)
        onDetectionResult(detectedFaces)
        logGlError { "post detectFaces, filterState=${stateName(filterState)}" }

        // Detection has just updated the state, so any state other than LOCAL draws the global
        // path for this frame.
        if (filterState == FacialRemodelingFilterState.LOCAL) {
            drawLocalWithCache(textureId, cubeBuffer, textureBuffer)
        } else {
            drawGlobal(textureId, cubeBuffer, textureBuffer)
        }
        logGlError { "post draw after detectFaces, filterState=${stateName(filterState)}" }
    }

    private fun drawByState(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?,
    ) {
        // GLOBAL and NO_FACE skip detection; faces are looked for again only after something moves
        // the state back to AWAIT_FACIAL_SEGMENTATION.
        when (filterState) {
            FacialRemodelingFilterState.AWAIT_FACIAL_SEGMENTATION -> {
                drawDetectedFaces(textureId, cubeBuffer, textureBuffer)
            }

            FacialRemodelingFilterState.GLOBAL, FacialRemodelingFilterState.NO_FACE -> {
                drawGlobal(textureId, cubeBuffer, textureBuffer)
                logGlError { "post draw global without cache, filterState=${stateName(filterState)}" }
            }

            FacialRemodelingFilterState.LOCAL -> {
                drawLocalWithCache(textureId, cubeBuffer, textureBuffer)
                logGlError { "post draw local with cache, filterState=${stateName(filterState)}" }
            }

            else -> {
                super.onDraw(textureId, cubeBuffer, textureBuffer)
                logGlError { "post draw with super, filterState=${stateName(filterState)}" }
            }
        }
    }

    private fun drawGlobal(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?,
    ) {
        // The result of matchesParams is not used; the renderer's output texture is drawn through
        // the base filter.
        faceRenderer.matchesParams(defaultParams)
        val outputTextureId = faceRenderer.transformTexture(textureId)
        super.onDraw(outputTextureId, cubeBuffer, textureBuffer)
    }

    private fun drawGlobalFallback(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?,
    ) {
        logDebug { "draw global fallback, state=${stateName(filterState)}" }
        drawGlobal(textureId, cubeBuffer, textureBuffer)
    }

    private fun drawLocalWithCache(
        textureId: Int,
        cubeBuffer: FloatBuffer?,
        textureBuffer: FloatBuffer?,
    ) {
        // Each guard drops to NO_FACE and draws globally this frame.
        if (outputWidth <= 0 || outputHeight <= 0 || trackedFaceCount <= 0) {
            transitionState(FacialRemodelingFilterState.NO_FACE, "invalid output size or no tracked face")
            drawGlobalFallback(textureId, cubeBuffer, textureBuffer)
            return
        }

        val trackedParams = getTrackedParams()
        if (trackedParams.isEmpty()) {
            transitionState(FacialRemodelingFilterState.NO_FACE, "tracked face params is empty")
            drawGlobalFallback(textureId, cubeBuffer, textureBuffer)
            return
        }

        val localParams =
            getActiveParams()
        logDebug {
            "drawLocalWithCache trackedFaceCount=$trackedFaceCount, allFaceParams=${trackedParams.size}, activeParams=${localParams.size}"
        }

        // refreshState picks the state for the next frame while this frame still draws globally.
        if (localParams.isEmpty()) {
            refreshState()
            drawGlobalFallback(textureId, cubeBuffer, textureBuffer)
            return
        }

        // This is where the lazy composer is first created.
        val outputTextureId =
            composer.value.transformWithCache(
                sourceTextureId = textureId,
                globalParams = defaultParams,
                allFaces = trackedParams,
                activeFaces = localParams,
                width = outputWidth,
                height = outputHeight,
            )
        logDebug { "local composer outputTextureId=$outputTextureId" }

        super.onDraw(outputTextureId, cubeBuffer, textureBuffer)
    }

    private fun getActiveParams(): ObjectList<SingleFaceParams> =
        localParamsSelector.selectActiveParams(defaultParams, faceStates, trackedFaceCount)

    /**
     * Includes every index below trackedFaceCount that has an entry, skipping gaps: detected faces
     * 0 and 3 give indices 0 to 3, so 1 and 2 appear only if older entries exist.
     */
    private fun getTrackedParams(): ObjectList<SingleFaceParams> {
        if (trackedFaceCount <= 0) {
            return emptyObjectList()
        }

        return buildObjectList(trackedFaceCount) {
            for (faceIndex in 0 until trackedFaceCount) {
                faceStates[faceIndex]?.let(::add)
            }
        }
    }

    private fun detectFacesInTexture(textureId: Int): List<FuFace> {
        try {
            val renderer = faceRenderer.exposeRenderer
            // Render mode 5 is used for the detection pass, and the finally sets mode 4 even when
            // detection throws; the transformed texture is discarded.
            renderer.setRenderMode(5)
            faceRenderer.transformTexture(textureId)
            val value = faceRenderer.exposeRenderer
            // Capped at MAX_FACES; one four-float buffer is reused for every face.
            val faceCount = minOf(value.getFaceCount(), MAX_FACES)
            if (faceCount <= 0) return emptyList()

            val points = FloatArray(4)
            return List(faceCount) { index ->
                value.getFaceRect(index, points)
                val rect = normalizedToRect(points)
                FuFace(faceIndex = index, rect = Rect(rect.left, rect.top, rect.right, rect.bottom))
            }
        } finally {
            faceRenderer.exposeRenderer.setRenderMode(4)
        }
    }

    /**
     * Passed to the composer as its copier; draws into whatever framebuffer is bound at the time.
     */
    private fun drawTextureToCurrentFramebuffer(
        textureId: Int,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer,
    ) {
        super.onDraw(textureId, cubeBuffer, textureBuffer)
    }

    private fun onDetectionResult(hasFaces: Boolean) {
        if (!hasFaces) {
            transitionState(FacialRemodelingFilterState.NO_FACE, "face detection result is empty")
            return
        }
        refreshState()
    }

    /**
     * Renderer not ready means FAILED. With tracked faces, active local params choose LOCAL, or
     * else GLOBAL after releasing composer caches. Without tracked faces, active local params send
     * the filter back to detection.
     */
    private fun refreshState() {
        if (!faceRenderer.isReady) {
            transitionState(FacialRemodelingFilterState.FAILED, "fu render stage init failed")
            return
        }

        if (trackedFaceCount > 0) {
            val activeParams = getActiveParams()
            if (activeParams.isNotEmpty()) {
                transitionState(FacialRemodelingFilterState.LOCAL, "active local params available")
            } else {
                enableComposer()
                transitionState(FacialRemodelingFilterState.GLOBAL, "no active local params for tracked faces")
            }
        } else if (localParamsSelector.hasActiveLocalParams(defaultParams, faceStates)) {
            transitionState(FacialRemodelingFilterState.AWAIT_FACIAL_SEGMENTATION, "active local params exist but no tracked face yet")
        } else {
            enableComposer()
            // NO_FACE is kept so a frame with no face and nothing customized does not return to
            // per-frame detection.
            if (filterState == FacialRemodelingFilterState.NO_FACE) {
                transitionState(FacialRemodelingFilterState.NO_FACE, "no face and no active local params")
            } else {
                transitionState(FacialRemodelingFilterState.AWAIT_FACIAL_SEGMENTATION, "no tracked face and no active local params")
            }
        }
    }

    private fun applyDetectedFaces(
        faceList: List<FuFace>,
        source: String,
    ): Boolean {
        // Out-of-range indices are removed before sorting and rects are clamped to the output; the
        // take is a guard, since the filter already allows at most MAX_FACES distinct indices.
        val detectedFaces =
            faceList
                .asSequence()
                .filter { it.faceIndex in 0 until MAX_FACES }
                .sortedWith(FaceIndexComparator())
                .take(MAX_FACES)
                .map { face ->
                    face.copy(rect = clampRectToOutput(face.rect))
                }.toList()

        trackedFaceCount = detectedFaces.maxOfOrNull { it.faceIndex + 1 } ?: 0
        logDebug { "applyDetectedFaces source=$source, trackedFaceCount=$trackedFaceCount" }

        if (detectedFaces.isEmpty()) {
            resetComposerIfInitialized()
            faceListener?.onFacesDetected(emptyList())
            return false
        }

        // Existing entries keep their params and customized flag and get the new rect and mark
        // color; faces missing from the list keep their old entries unchanged.
        detectedFaces.forEach { face ->
            val faceIndex = face.faceIndex
            val markColor = (faceIndex + 1).toByte()
            val oldState = faceStates[faceIndex]
            val nextState =
                SingleFaceParams(
                    faceIndex = faceIndex,
                    params = oldState?.params ?: FaceBeautyParams(),
                    hasCustomizedParams = oldState?.hasCustomizedParams == true,
                    maskMarkColor = markColor,
                    rect = face.rect,
                )
            faceStates[faceIndex] = nextState
        }

        // Composer output is invalidated on every detection that finds faces because the rects may
        // have moved.
        resetComposerIfInitialized()
        faceListener?.onFacesDetected(detectedFaces)
        return true
    }
}
