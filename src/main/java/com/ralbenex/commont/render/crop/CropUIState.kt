/*
 * Holds the crop panel's observable state (current ratio tool, selected action, fine-tune mode and
 * panel visibility) in Compose mutable states, and sends every change to an optional listener. It
 * acts as the angle slider's controller and passes its angle and gesture callbacks on to the
 * listener. applyTransform saves the view's matrix and angle before a rotation preview, and
 * restoreTransform later puts them back, so the two calls must come in that order.
 */
package com.ralbenex.commont.render.crop

import android.graphics.Matrix
import androidx.compose.foundation.MutatePriority
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import com.ralbenex.commont.R
import unnamed.CropAction
import unnamed.AngleController
import unnamed.CropRatio
import unnamed.CropView
import unnamed.FreeCropItem
import unnamed.ToggleRatioState
import unnamed.CropRatios

/**
 * 裁剪面板状态对象，聚合裁剪菜单、比例和滑杆需要的状态。
 */
class CropUIState(
    private val isFixedRatio: Boolean = false, private var listener: CropListener? = null
) : Density, AngleController {

    /**
     * 裁剪页面状态变化监听器。
     */
    interface CropListener : AngleController {
        fun onToolChanged(state: CropUIState, item: CropRatio)
        fun onItemChanged(state: CropUIState, item: CropAction)
    }

    /**
     * Action type 0; resetCrop sends it to the listener after clearing the state.
     */
    private val resetItem = CropAction(
        0, R.drawable.ic_pe_crop_reset, R.string.label_photo_reset
    )

    private val rotateItem = CropAction(
        1, R.drawable.ic_pe_rotate, R.string.label_photo_rotate
    )

    /**
     * Action types 4, 5, 2, 3 and 6, in menu order; clickItem treats type 6 differently from the
     * rest.
     */
    private val toolsMenu = listOf(
        CropAction(
            4, R.drawable.ic_pe_rotate_cww, R.string.label_photo_rotate_ccw
        ), CropAction(
            5, R.drawable.ic_pe_rotate_cw, R.string.label_photo_rotate_cw
        ), CropAction(
            2,
            R.drawable.ic_pe_horizontal_flip,
            R.string.label_photo_horizontal
        ), CropAction(
            3,
            R.drawable.ic_pe_vertically_flip,
            R.string.label_photo_vertical
        ), CropAction(
            6,
            R.drawable.ic_pe_rotate_adjustment,
            R.string.label_photo_rotate_adjustment
        )
    )

    private val selectedItemState = mutableStateOf<CropAction?>(null)
    /**
     * Density values stay at 1 until syncDensity copies them from a real Density.
     */
    override var density = 1F
    override var fontScale = 1F
    private val adjustmentModeState = mutableStateOf(false)
    private val panelVisibleState = mutableStateOf(true)
    private val identity = FreeCropItem()
    private val currentToolState = mutableStateOf<CropRatio>(identity)
    /**
     * Snapshot of the view matrix taken before the last rotation preview; restoreTransform puts it
     * back.
     */
    private var safeTransform = Matrix()
    /**
     * Matrix read right after the preview rotation, so restoreTransform can tell whether the view
     * changed since then.
     */
    private val lastTransform = Matrix()
    private var safeAngle = 0F
    /**
     * Registers this object as the slider's controller, so the slider's angle and gesture
     * callbacks reach onAngleChanged, onGestureStart and onGestureEnd.
     */
    private var angleSliderState = AngleStepSliderState().apply {
        controller = this@CropUIState
    }

    /**
     * Built once, from the shared free-crop item and the fixed-ratio flag.
     */
    private val tools = CropRatios.buildCropRatios(identity, isFixedRatio)


    fun setSliderAngle(angle: Float) {
        angleSliderState.setAngle(angle)
    }

    fun setAngleSlider(stateSlider: AngleStepSliderState) {
        angleSliderState = stateSlider
    }

    fun setCurrentTool(item: CropRatio) {
        currentToolState.value = item
    }

    fun setPanelVisible(visible: Boolean) {
        panelVisibleState.value = visible
    }

    fun resetTool() {
        setCurrentTool(identity)
    }

    fun setSelectedItem(item: CropAction?) {
        selectedItemState.value = item
    }

    fun setListener(listener: CropListener?) {
        this.listener = listener
    }

    override fun onAngleChanged(angle: Float) {
        listener?.onAngleChanged(angle)
    }

    override fun onGestureStart() {
        listener?.onGestureStart()
    }

    override fun onGestureEnd() {
        // Ending a gesture always leaves fine-tune mode, even when no listener is set.
        setAdjustmentMode(false)
        val l = listener ?: return
        l.onGestureEnd()
    }


    fun setAdjustmentMode(enabled: Boolean) {
        adjustmentModeState.value = enabled
    }

    /**
     * 应用矩阵同步
     */
    fun applyTransform(uiView: CropView?, progress: Float) {
        val view = uiView ?: return
        // Read before setSliderAngle, so it keeps the earlier angle: with the slider at 10 and
        // progress 25, safeAngle is 10 and a later restore goes back to 10.
        safeAngle = getAngle()
        safeTransform.set(view.imageMatrix)
        setSliderAngle(progress)
        view.setRotation(progress)
        lastTransform.set(view.imageMatrix)
    }

    /**
     * 切换面板
     */
    fun togglePanel() {
        // Flips the current visibility, so two calls bring the panel back to its first state.
        setPanelVisible(!isPanelVisible())
    }

    fun selectTool(item: CropRatio) {
        // Picking the toggleable ratio that is already the current tool flips its state
        // instead of only reselecting it.
        if (item is ToggleRatioState && item === getCurrentTool()) {
            item.toggle()
        }
        setCurrentTool(item)
        notifyToolChanged(item)
    }

    /**
     * Suspends because of the slider drag at the end, so it must be called from a coroutine.
     */
    suspend fun resetCrop() {
        setCurrentTool(identity)
        setAdjustmentMode(false)
        setSelectedItem(null)
        angleSliderState.setAngle(0F)
        tools.forEach {
            if (it is ToggleRatioState) {
                // Each toggleable ratio goes back to the fixed-ratio flag given at construction.
                it.updateToggled(isFixedRatio)
            }
        }
        notifyItemChanged(resetItem)
        // Runs an empty drag at PreventUserInput priority, then sets the angle to 0 again, so the
        // slider ends at zero after the drag.
        angleSliderState.drag(MutatePriority.PreventUserInput) {
        }
        angleSliderState.setAngle(0f)
    }

    fun clickItem(action: CropAction) {
        // 6 为旋转微调项，点击时切换微调模式
        if (action.actionType != 6) {
            setSelectedItem(action)
        } else {
            // Type 6 only flips fine-tune mode and leaves the selected item as it was.
            setAdjustmentMode(!isAdjustmentMode())
        }
        notifyItemChanged(action)
    }

    fun getAngle(): Float {
        return angleSliderState.angle
    }

    fun getAngleSlider(): AngleStepSliderState {
        return angleSliderState
    }

    fun getTools(): List<CropRatio> {
        return tools
    }

    fun getCurrentTool(): CropRatio {
        return currentToolState.value
    }

    fun getSelectedItem(): CropAction? {
        return selectedItemState.value
    }

    fun getResetItem(): CropAction {
        return resetItem
    }

    fun getRotateItem(): CropAction {
        return rotateItem
    }

    fun getToolItems(): List<CropAction> {
        return toolsMenu
    }


    fun syncDensity(densityMetrics: Density) {
        density = densityMetrics.density
        fontScale = densityMetrics.fontScale
    }

    fun isPanelVisible(): Boolean {
        return panelVisibleState.value
    }

    fun isAdjustmentMode(): Boolean {
        return adjustmentModeState.value
    }

    /**
     * Does nothing while no listener is set; the same holds for notifyItemChanged.
     */
    fun notifyToolChanged(item: CropRatio) {
        listener?.onToolChanged(this, item)
    }

    fun notifyItemChanged(action: CropAction) {
        listener?.onItemChanged(this, action)
    }

    fun restoreTransform(uiView: CropView?) {
        val view = uiView ?: return
        // Puts back the saved matrix only when the view still shows the preview's matrix;
        // otherwise the view keeps its newer matrix, but the angle is reset in both cases.
        if (lastTransform == view.imageMatrix) {
            view.setTransform(safeTransform)
        }
        view.setRotation(safeAngle)
        setSliderAngle(safeAngle)
    }
}
