/*
 * Runs object detection once on a supplied bitmap and keeps the outlines it finds for drawing,
 * hit-testing and per-item selection. autoDetect starts the run only when idle. detectAndApply
 * gets the result off the main thread, and on failure waits on loadingState for an outside
 * decision to retry or give up. The stored result feeds draw and findOutlineAt, and it fills
 * outlineItems for the list whose scrolling listState drives. Selection changes go out through
 * callbacks followed by invalidate. isActive gates drawing, hovering and taps, and list scrolling
 * needs a scope set through setScope.
 */
package com.ralbenex.newphotofix.ui.controller.adjust

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import androidx.collection.IntSet
import androidx.collection.MutableIntSet
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.graphics.Color
import com.ralbenex.commont.detection.DetectionHelper
import com.ralbenex.commont.detection.DetectionOutline
import com.ralbenex.commont.detection.DetectionResult
import com.ralbenex.commont.utils.ScrollUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import unnamed.AppFeatures
import unnamed.DensityUtils2
import unnamed.DetectionApi
import unnamed.FixedColor
import unnamed.ObjectSelectorCallbacks
import unnamed.ObjectSelectorConfig
import unnamed.ObservableMatrix
import unnamed.PaintHelper
import unnamed.TelsaTecColors

class AdjustController(config: ObjectSelectorConfig) {
    /**
     * Cleared once a result is applied; detectBitmap needs it non-null, so a run after that point
     * fails there.
     */
    private var bitmapProvider: (() -> Bitmap)? = config.inputProvider

    private val scaleProvider: () -> Float = config.defaultScaleProvider

    private val callbacks: ObjectSelectorCallbacks = config.callbacks

    private val isLoading = mutableStateOf(true)

    private val isAutoRunning = mutableStateOf(false)

    private val isCheckedAll = mutableStateOf(false)

    /**
     * 0 means idle and is required by autoDetect; awaitRecovery sets 1 while waiting. An outside
     * write of 2 means retry, and any other value ends with onDetectError.
     */
    private val loadingState = mutableIntStateOf(0)

    private var scope: CoroutineScope? = null

    private var selectedIndex: Int = 0

    private var detectionResult: DetectionResult? = null

    private var hoveredOutline: DetectionOutline? = null

    val listState = LazyListState(0, 0)

    val outlineItems = mutableStateListOf<DetectionOutline>()

    /**
     * While false, draw, updateHoveredOutline and onTap do nothing. clearSelection and
     * onIndexChanged clear it, and only restoreState sets it again.
     */
    private var isActive = true

    val outlinePaint: Paint by lazy { createOutlinePaint() }

    /**
     * Reused scratch pair for mapping a touch point in findOutlineAt.
     */
    private val pointBuffer = FloatArray(2)

    data class SaveData(
        val isCheckedAll: Boolean,
        val isOnlyChangeMaskByOutline: Boolean,
        val outlineSelectedStates: IntSet
    )

    val loadingValue get() = loadingState.intValue

    private fun createOutlinePaint(): Paint = PaintHelper.newPaint().apply {
        val strokeWidth = DensityUtils2.SizeUtils.dp2px(1f).toFloat()
        this.strokeWidth = strokeWidth
        color = android.graphics.Color.WHITE
        style = Paint.Style.STROKE
        // Shadow and dash lengths scale with the stroke. At a 3px stroke the shadow blur is 12px
        // with offsets of 3 and 6px, and the dashes are 24px on, 24px off.
        setShadowLayer(4f * strokeWidth, strokeWidth, 2f * strokeWidth, android.graphics.Color.BLACK)
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        pathEffect = DashPathEffect(floatArrayOf(8f * strokeWidth, 8f * strokeWidth), 0f)
    }

    private suspend fun detectBitmap(): DetectionResult {
        val bitmap = bitmapProvider!!.invoke()

        val assist = scaleProvider.invoke()
        val primaryColor = TelsaTecColors.instance.primaryColor
        // The detection host and the access key follow the build's region.
        val processDetection = DetectionApi.Factory.instance.createApi(AppFeatures.isDomestic())
        val options = AppFeatures.isDomestic()
        val color = FixedColor(primaryColor.value.toLong())

        return DetectionHelper.detectAsync(
            processDetection,
            bitmap,
            options,
            assist,
            color
        )!! // no result counts as an empty detection (handleDetectError)
    }

    fun updateHoveredOutline(x: Float, y: Float, matrix: ObservableMatrix) {
        if (!isActive) return
        hoveredOutline = findOutlineAt(x, y, matrix)
    }

    /**
     * Maps the point through the matrix snapshot into result coordinates, then scans every
     * outline; the last one whose bounds contain the point wins. With no hit it falls back to the
     * key from getDetectionType, and that lookup may still give null. Before detection it returns
     * null.
     */
    fun findOutlineAt(x: Float, y: Float, matrix: ObservableMatrix): DetectionOutline? {
        val detectionResult = detectionResult ?: return null
        pointBuffer[0] = x
        pointBuffer[1] = y
        matrix.getSnapshot().mapPoints(pointBuffer)
        var outline: DetectionOutline? = null
        detectionResult.outlines.forEach { (_, value: DetectionOutline) ->
            if (value.isInBounds(pointBuffer[0], pointBuffer[1])) {
                outline = value
            }
        }
        return outline ?: detectionResult.getDetectionType(pointBuffer[0], pointBuffer[1]).let {
            detectionResult.outlines[it]
        }
    }

    fun getScope(): CoroutineScope? = scope

    fun setScope(scope: CoroutineScope?) {
        this.scope = scope
    }

    fun setCheckedAll(z: Boolean) {
        isCheckedAll.value = z
        // Individual selections are cleared whether check-all is turned on or off. Only turning it
        // on scrolls the list to the top, and only if a scope is set.
        outlineItems.forEach { it.isSelected = false }
        callbacks.onAll.invoke(z)
        if (z) {
            this.scope?.launch {
                ScrollUtils.scrollToItem(listState, 0)
            }
        }
        invalidate()
    }
    fun clearSelection() {
        isActive = false
        isCheckedAll.value = false
        outlineItems.forEach { it.isSelected = false }
        invalidate()
    }

    fun setLoadingState(iState: Int) {
        loadingState.intValue = iState
    }

    // 置为状态 1 并等待外部改变状态；状态为 2 时视为恢复成功
    private suspend fun awaitRecovery(error: Throwable): Boolean {
        loadingState.intValue = 1
        // Suspends until another caller, normally through setLoadingState, writes a value other
        // than 1.
        val pop = snapshotFlow { loadingState.intValue }.first { it != 1 }
        // Back to 0 so autoDetect can start again later.
        loadingState.intValue = 0

        // 未恢复成功，触发 onDetectError 回调
        if (pop != 2) {
            callbacks.onDetectError.invoke(error)
            return false
        }
        return true
    }

    private suspend fun detectAndApply() {
        // Retries as long as handleDetectError reports a recovery; success breaks out, and any
        // other outcome returns.
        while(true) {
            try {
                val detectBitmap = withContext(Dispatchers.IO) { detectBitmap() }
                applyDetectionResult(detectBitmap)
                break
            } catch (e: Throwable) {
                if (!handleDetectError(e))
                    return
            }
        }
    }

    private suspend fun handleDetectError(error: Throwable): Boolean {
        // A NullPointerException, including one from a cleared bitmapProvider, ends without retry
        // and is reported as an empty detection. isLoading is cleared here only.
        if (error is NullPointerException) {
            callbacks.onEmptyDetect()
            isLoading.value = false
            return false
        }
        return awaitRecovery(error)
    }

    private fun applyDetectionResult(detectionResult: DetectionResult) {
        detectionResult.numberDrawableState.selected = true
        detectionResult.childOutlineColor = Color.White

        isLoading.value = false
        if (detectionResult.outlines.isEmpty()) {
            callbacks.onEmptyDetect()
        } else {
            callbacks.onDetectSuccess(detectionResult.outlines.values.toList())
        }

        this.detectionResult = detectionResult
        this.outlineItems.clear()
        this.outlineItems.addAll(detectionResult.outlines.values)
        // Reruns are blocked by the detectionResult check in autoDetect.
        this.bitmapProvider = null
    }

    suspend fun autoDetect() {
        withContext(Dispatchers.Main) {
            // Runs only when no run is in progress, no result is stored and no recovery wait is
            // pending. The finally block resets the flag even on failure or cancellation.
            if (isAutoRunning.value) return@withContext
            if (detectionResult != null) return@withContext
            if (loadingState.intValue != 0) return@withContext
            isAutoRunning.value = true
            try { detectAndApply(); invalidate() } finally { isAutoRunning.value = false }
        }
    }

    fun draw(canvas: Canvas, matrix: Matrix) {
        if (!isActive) return
        // The save count lets the concat be undone even if drawing the result throws.
        val save = canvas.save()
        canvas.concat(matrix)
        try {
            detectionResult?.draw(canvas, outlinePaint, true)
        } finally {
            canvas.restoreToCount(save)
        }
    }
    fun setSelectedIndex(i: Int) {
        this.selectedIndex = i
        invalidate()
    }

    fun selectOutline(outline: DetectionOutline, z: Boolean, adapterIndex: Int) {
        outline.isSelected = z

        // Any single change drops the check-all state and reports onAll(false).
        if (isAllChecked()) {
            isCheckedAll.value = false
            callbacks.onAll.invoke(false)
        }

        callbacks.onPart.invoke(outline, z)

        invalidate()

        if (!z) return
        scope?.launch {
            // With adapterIndex -1, indexOf is used, and it gives -1 for an outline not in the
            // list.
            val index = if (adapterIndex >= 0) adapterIndex else outlineItems.indexOf(outline)
            // This rejects only indices beyond the size, so the scroll target index + 1 ranges
            // from 0 (index -1) up to size + 1.
            if (index > outlineItems.size) return@launch
            ScrollUtils.scrollToItem(listState, index + 1)
        }
    }
    fun onTouchDown(x: Float, y: Float, matrix: ObservableMatrix) {
        // Default implementation does nothing
    }

    fun onTap(x: Float, y: Float, matrix: ObservableMatrix) {
        // The tap toggles only when it lands on the same outline recorded by updateHoveredOutline,
        // so a hover update must come before the tap.
        if (!isActive || hoveredOutline == null) return
        val outline = findOutlineAt(x, y, matrix)
        if (outline == hoveredOutline && outline != null) {
            selectOutline(outline, !outline.isSelected, -1)
        }
    }

    fun onIndexChanged(index: Int) {
        // Moving to any other index deactivates the controller, and moving back does not
        // reactivate it.
        if (selectedIndex != index) {
            isActive = false
        }
        invalidate()
    }
    /**
     * Selections are saved by list position, so restoring assumes the same outline order. isActive
     * is stored in isOnlyChangeMaskByOutline.
     */
    fun saveState(): SaveData {
        val states = MutableIntSet()
        outlineItems.forEachIndexed { index, outline ->
            if (outline.isSelected) {
                states.add(index)
            }
        }
        return SaveData(
            isAllChecked(), isActive, states
        )
    }

    fun restoreState(saveData: SaveData) {
        isCheckedAll.value = saveData.isCheckedAll
        isActive = saveData.isOnlyChangeMaskByOutline

        val outlineSelectedStates = saveData.outlineSelectedStates
        // Positions missing from the set become unselected; with an empty list nothing is
        // restored.
        outlineItems.forEachIndexed { index, outline ->
            outline.isSelected = outlineSelectedStates.contains(index)
        }
        invalidate()
    }
    private fun invalidate() = callbacks.invalidate()

    fun isAllChecked() = isCheckedAll.value

    fun isLoadingFlag() = isLoading.value

    fun isAutoDetecting() = isAutoRunning.value
}
