package com.ralbenex.bodybeautify.controller.makeup

import android.content.Context
import android.graphics.Bitmap
import androidx.collection.IntObjectMap
import androidx.collection.MutableIntSet
import androidx.collection.mutableIntObjectMapOf
import androidx.collection.mutableIntSetOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.geometry.Rect
import com.ralbenex.makeup.sdk.config.MakeupConfig
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.AsyncBitmapProcessor
import unnamed.BeautyFaceTracker
import unnamed.BlockGrouper
import unnamed.BlushController
import unnamed.DeduplicatingDispatcher
import unnamed.FreckleController
import unnamed.GpuMakeupFilter
import unnamed.Haptics
import unnamed.ItemContainer
import unnamed.LifecycleCallbacks
import unnamed.LipstickController
import unnamed.LogUtils2
import unnamed.PainterSliderState
import unnamed.MakeupParameterProvider
import unnamed.MakeupTaskParam
import unnamed.ProcessResult
import unnamed.SuspendFetcher
import unnamed.BitmapProcessor
import unnamed.FuFace

class MakeupState (
    scope: CoroutineScope,
    context: Context,
    private val glSurfaceHelper: Lazy<OffScreenGLSurfaceHelper>,
    imageFilter: Lazy<BitmapProcessor>,
    private val sourceBitmap: Lazy<Bitmap?>
) : MakeupParameterProvider, SuspendFetcher, ItemContainer {
    private var cachedTaskResult: ProcessResult? = null
    private val feedbackSender = lazy { createFeedbackSender() }

    private var renderEnabled = false
    private var processingEnabled = false
    private var listener: LifecycleCallbacks? = null

    // Set once face detection has finished
    private var facesDetected = false
    var callback: (() -> Unit)? = null

    private fun getFeedbackSender() = feedbackSender.value

    /**
     * Order matters: the selected face's config is committed first so that hasEnabledMakeup() in
     * updateEditState() and the mask update see the controller's latest values.
     */
    private fun requestRender() {
        commitSelectedConfig()
        updateEditState()
        updateMaskedFeatures()
        listener?.onStart()
        callback?.invoke()
    }

    private fun createFeedbackSender(): DeduplicatingDispatcher {
        return DeduplicatingDispatcher(BeautyFaceTracker::recordFeatureUse)
    }

    /**
     * Types 0, 1 and 2 match the lipstick, blush and freckle controllers; any other value gets the
     * unknown label.
     */
    fun formatMakeupLabel(type: Int): String = "+美妆-${
        when (type) {
            0 -> "口红"
            1 -> "腮红"
            2 -> "雀斑"
            else -> "未知妆容模式"
        }
    }"

    // Editing state tracking
    private val selectedType = mutableIntStateOf(0)  // Current selected makeup type
    /**
     * Int.MIN_VALUE means no face is selected; every lookup checks faces.any before using it.
     */
    private val selectedFaceId = mutableIntStateOf(Int.MIN_VALUE) // Current selected face
    private val intensityLevel = mutableIntStateOf(0)
    /**
     * Kept in step by updateEditState(): 0 whenever no face has lipstick, blush or freckle
     * enabled.
     */
    private val editState = mutableIntStateOf(0) // 0 when no makeup is enabled, 1 idle, 2 while editing
    private val faces = mutableListOf<FuFace>()  // List of detected faces with their IDs and rectangles
    private val configsByFace = mutableIntObjectMapOf<MakeupConfig>()
    private val maskedFeaturesByFace = mutableIntObjectMapOf<MutableIntSet>()

    interface MakeupController2 {

        fun isActive(): Boolean

        val configSource: PainterSliderState

        val isLocked: Boolean

        fun applyConfig(config: MakeupConfig)
    }

    fun hasEnabledMakeup(): Boolean {
        var hasMap = false
        configsByFace.forEachValue { config ->
            if (config.lipstickEnabled || config.blushEnabled || config.freckleEnabled) {
                hasMap = true
            }
        }
        return hasMap
    }

    fun hasFaces(): Boolean {
        return faces.isNotEmpty()
    }

    fun hasMaskedFeatures(): Boolean {
        var hasMap = false
        maskedFeaturesByFace.forEachValue { mask ->
            if (mask.isNotEmpty()) {
                hasMap = true
            }
        }
        return hasMap
    }

    /**
     * The kept edit: the detected landmarks with every face's config. Empty when the task context
     * could not be built.
     */
    suspend fun getMakeupResult(): AiEffectProcessor.MakeupEffectData {
        val taskContext = fetch()
        if (taskContext !is ProcessResult.Success) {
            return AiEffectProcessor.MakeupEffectData()
        }
        val parameter = provideParameter(taskContext)
        return AiEffectProcessor.MakeupEffectData.fromFilterResult(taskContext.faceLandmarkResult, parameter.makeupConfigMap)
    }

    /**
     * UI Event Handlers
     * 为 UI 事件提供的回调方法
     */
    internal fun startEditing() {
        // Nothing to edit while no makeup is enabled
        if (editState.intValue == 0) {
            return
        }

        editState.intValue = 2
        Haptics.pulse(100)

        setProcessingEnabled(true)
    }

    internal fun stopEditing() {
        // Nothing to stop while no makeup is enabled
        if (editState.intValue == 0) {
            return
        }

        // Otherwise, go back to the idle state
        editState.intValue = 1

        setProcessingEnabled(false)
    }

    internal fun setProcessingEnabled(enabled: Boolean, initial: Boolean = false) {
        // Notify the change if processingEnabled has changed or if it's the initial set
        if (initial || processingEnabled != enabled) {
            processingEnabled = enabled
            if (enabled) {
                listener?.onPause()
            } else {
                listener?.onResume()
            }
        }
    }

    internal fun selectType(type: Int) {
        if (selectedType.intValue != type) {
            selectedType.intValue = type
            // The label is sent only when the type actually changes.
            getFeedbackSender().emitIfNew(formatMakeupLabel(type))
        }
    }

    private fun updateMaskedFeatures() {
        val id = selectedFaceId.intValue
        if (faces.any { it.faceIndex == id }) {
            val mask = maskedFeaturesByFace[id] ?: mutableIntSetOf().also {
                maskedFeaturesByFace[id] = it
            }
            // Each face keeps the set of types whose feature is currently active; the set is
            // created on first use.
            if (getCurrentController().isActive()) {
                mask.add(getSelectedType())
            } else {
                mask.remove(getSelectedType())
            }
        }
    }

    private fun commitSelectedConfig() {
        val id = selectedFaceId.intValue
        if (faces.any { it.faceIndex == id }) {
            val config = configsByFace[id] ?: createDefaultConfig().also {
                configsByFace[id] = it
            }
            // applyConfig writes into a copy and the map entry is then replaced, so the previously
            // stored MakeupConfig object is not changed by this call and a parameter snapshot
            // taken earlier keeps the values it had.
            val cloned = config.copy()
            getCurrentController().applyConfig(cloned)
            configsByFace[id] = cloned
        }
    }

    private fun updateEditState() {
        if (hasEnabledMakeup()) {
            if (processingEnabled) {
                editState.intValue = 2
            } else {
                editState.intValue = 1
            }

        } else  {
            editState.intValue = 0
            setProcessingEnabled(false)
        }
    }

    /**
     * Two or more faces turn rendering on at level 2; fewer set level 0 and turn it off.
     */
    private fun applyIntensity(faceCount: Int) {
        if (faceCount >= 2) {
            intensityLevel.intValue = 2
            setRenderEnabled(true)
        } else {
            intensityLevel.intValue = 0
            setRenderEnabled(false)
        }
    }

    /**
     * With fewer than two faces the flag is ignored; otherwise level 2 means enabled and 1
     * disabled.
     */
    fun updateIntensityForFaces(enabled: Boolean) {
        if (faces.size < 2) {
            intensityLevel.intValue = 0
            setRenderEnabled(false)
            return
        }
        intensityLevel.intValue = if (enabled) 2 else 1
        setRenderEnabled(enabled)
    }

    fun setRenderEnabled(enabled: Boolean, initial: Boolean = false) {
        // Notify the change if renderEnabled has changed or if it's the initial set
        if (initial || renderEnabled != enabled) {
            renderEnabled = enabled
            if (enabled) {
                listener?.bind(this)
            } else {
                listener?.onStop()
            }
        }
    }

    /**
     * The new listener is given the current state by forcing a notification; render state is
     * replayed only after detection has finished, processing state always.
     */
    fun setListener(listener: LifecycleCallbacks) {
        this.listener = listener
        if (facesDetected) {
            setRenderEnabled(renderEnabled, true)
        }
        setProcessingEnabled(processingEnabled, true)
    }

    private fun snapshotConfigs(
        source: IntObjectMap<MakeupConfig>
    ): MakeupTaskParam {
        val copy = mutableIntObjectMapOf<MakeupConfig>()
        copy.putAll(source)
        return MakeupTaskParam(copy)
    }

    override suspend fun provideParameter(
        context: ProcessResult
    ): MakeupTaskParam = withContext(Dispatchers.Main.immediate) {
        val id = selectedFaceId.intValue
        if (faces.any { it.faceIndex == id }) {
            commitSelectedConfig()
        }
        snapshotConfigs(configsByFace)
    }

    /**
     * Only a Success is cached. A Failure (null bitmap or an exception) is rebuilt on the next
     * call, so fetching is retried.
     */
    override suspend fun fetch(): ProcessResult = try {
        val cached = cachedTaskResult
        if (cached != null) {
            cached
        } else {
            val bitmap = sourceBitmap.value
            if (bitmap == null) {
                ProcessResult.Failure(IllegalStateException("Input bitmap is null"))
            } else {
                // Await face detection and create a new task context
                val landmarkResult = faceDetection.await()
                ProcessResult.Success(
                    glSurfaceHelper.value,
                    bitmap,
                    landmarkResult,
                    GpuMakeupFilter()
                ).also { cachedTaskResult = it }
            }
        }
    } catch (e: Exception) {
        // Log the error and return a failure task context with the error reason
        LogUtils2.error("MakeupState", "Error providing the task context: ${e.message}", e)
        ProcessResult.Failure(e)
    }

    override fun getCurrent(): FuFace? {
        val selectedId = selectedFaceId.intValue // Read the current selected face ID
        return faces.find { it.faceIndex == selectedId } // Find the matching FuFace
    }

    /**
     * Reselecting the current face is a no-op; otherwise the old face's edits are committed before
     * the selection moves, or they would be lost or written under the new face's id.
     */
    override fun addItem(item: FuFace) {
        if (item.faceIndex == selectedFaceId.intValue) {
            return
        }

        commitSelectedConfig()
        selectedFaceId.intValue = item.faceIndex  // Mark this face as the current selection

        val config = configsByFace[item.faceIndex] ?: createDefaultConfig().also {
            configsByFace[item.faceIndex] = it
        }
        // The stored config itself is handed to the engine, not a copy; the next commit replaces
        // it with a fresh copy.
        engine.applyConfig(config)
    }

    fun createDefaultConfig(): MakeupConfig {
        return MakeupConfig(false, false, false)
    }

    override fun getItems(): List<FuFace> = faces

    /**
     * Initialized at construction, which forces sourceBitmap's lazy value here; fetch() and
     * detectFaces() await this same result.
     */
    private val faceDetection = AsyncBitmapProcessor.processAsync(
        scope,
        context,
        sourceBitmap.value,
        imageFilter
    )
    private val engine = MakeupEngineHolder(
        scope, glSurfaceHelper, imageFilter, ::requestRender
    )

    suspend fun detectFaces(): Boolean {
        try {
            // start() returns false when detection was already started or finished; the current
            // face list is then reported without waiting again.
            if (!faceDetection.start()) {
                LogUtils2.error(
                    "MakeupState",
                    "Face detection deferred has already started or completed."
                )
                return faces.isNotEmpty()
            }
            // Wait for the face detection process
            val result = faceDetection.await()
            withContext(Dispatchers.Main) {

                // Clear previous face data
                faces.clear()

                // Get the current bitmap dimensions to scale face rectangles
                val bitmapWidth = sourceBitmap.value?.width ?: 0
                val bitmapHeight = sourceBitmap.value?.height ?: 0

                // Map FaceLandmarks to FuFace objects
                val newFaces = result.getFaceList().map { faceLandmark ->
                    // Extract the MeshInfo from the FaceLandmark
                    val meshInfo = faceLandmark.meshInfo
                    LogUtils2.d3(
                        "MakeupState",
                        "Detected face ID: ${faceLandmark.faceIndex}, Rect: [${meshInfo.left}, ${meshInfo.top}, ${meshInfo.right}, ${meshInfo.bottom}]"
                    )
                    // Create a FuFace object for each detected face
                    FuFace(
                        // Use the face index as the unique ID
                        faceIndex = faceLandmark.faceIndex,
                        rect = Rect(
                            // Convert normalized coordinates to actual pixel values
                            left = meshInfo.left * bitmapWidth,
                            top = meshInfo.top * bitmapHeight,
                            right = meshInfo.right * bitmapWidth,
                            bottom = meshInfo.bottom * bitmapHeight
                        )
                    )
                }

                // The face list keeps the grouped order and count; intensity below uses the
                // grouped size.
                val grouped = BlockGrouper.groupByCenter(newFaces)

                // Add detected faces to the internal storage
                faces.addAll(grouped)

                // Set the current selected face to the first detected face, if any
                selectedFaceId.intValue = if (result.getFaceList().isNotEmpty()) {
                    result.getFaceList()[0].faceIndex
                } else {
                    Int.MIN_VALUE
                }

                // Set to true if face detection was successful
                facesDetected = true

                // Update the intensity level or UI elements as needed
                applyIntensity(grouped.size)

                updateEditState()
            }

            LogUtils2.d3(
                "MakeupState",
                "Face detection completed. Detected ${result.getFaceList().size} faces."
            )
        } catch (e: Exception) {
            // Handle any errors during face detection
            LogUtils2.error("MakeupState", "Error during face detection: ${e.message}", e)
        }
        return faces.isNotEmpty()
    }

    /**
     * Retrieves the current makeup controller based on the selected makeup type.
     *
     * @return The appropriate MakeupController for the selected type.
     */
    internal fun getCurrentController(): MakeupController2 = getMakeupController(selectedType.intValue)

    fun getMakeupController(type: Int): MakeupController2 {
        return engine.getEngine(type)
    }

    fun getEngineStatus(): LipstickController = engine.getEngineForMode0()


    fun getEngineData(): BlushController = engine.getEngineForMode1()

    fun getEngineOptions(): FreckleController = engine.getEngineForMode2()


    /**
     * Getter for selectedType.
     * Returns the currently selected makeup type.
     *
     * @return The current makeup type.
     */
    fun getSelectedType(): Int = selectedType.intValue

    /**
     * Getter for intensityLevel.
     * Returns the current intensity level.
     *
     * @return The current intensity level (0, 1, or 2).
     */
    fun getIntensityLevel(): Int = intensityLevel.intValue

    /**
     * Getter for editState.
     * Returns the current editing state.
     *
     * @return The current editing state (0 when no makeup is enabled, 1 idle, 2 while editing).
     */
    fun getEditState(): Int = editState.intValue
}
