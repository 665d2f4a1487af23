/*
 * Runs the crop page of the image-fix screen. On each initialization it wraps the displayed bitmap
 * in a BitmapLayer, builds a CropView around it, and builds a CropOverlay renderer that draws
 * through that CropView and passes touches to it. PhotoFixView sends touches through handleGesture
 * to the overlay. Size changes resize the overlay bounds and turn the controller insets into
 * padding, and crop UI callbacks become CropView calls. tryUnlock commits the crop, cuts the
 * bitmap on IO, records the operation, then swaps the shown content on the main thread.
 */
package unnamed

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.unit.IntRect
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.render.crop.CropUIState
import com.ralbenex.imagehelper.ImageHelperKit
import com.ralbenex.newphotofix.ImageFixActivity
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding
import com.ralbenex.newphotofix.events.FixMainEvent
import com.ralbenex.newphotofix.ui.PhotoFixView
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * cropController is null before onInitialized and after onDisplayHide, so every callback that uses
 * it does nothing in those periods.
 */
class CropPageView(private val binding3: FragmentNewImageFixBinding) : BaseImageFixController(),
    DelayedHandler, PhotoFixView.Listener, CropUIState.CropListener, ImageFixActions, ContainerSizeHelper.SizeChangeListener {
    /**
     * Set in onInitialized and never cleared in this class, so it can outlive the CropView that
     * onDisplayHide recycles.
     */
    var overlay: CropOverlay? = null
    /**
     * Reset in onInitialized and set on the first ACTION_DOWN, so it records whether this session
     * has seen any touch.
     */
    var hasTouched: Boolean = false
    /**
     * True from ACTION_DOWN until ACTION_UP, and also cleared when the display hides.
     */
    var isTouching: Boolean = false
    var cropController: CropView? = null
    /**
     * NaN means the auto angle has not been computed yet. Action 6 caches the result here, so
     * autoAngle runs at most once per initialization.
     */
    var scale = Float.NaN

    // The top bar (ImageFixActions): the crop keeps no history of its own, so redo, undo, reset,
    // compare and help do nothing and their buttons stay off.
    override fun canUndo(): Boolean = false

    override fun canRedo2(): Boolean = false

    override fun allowsZoom(): Boolean {
        return true
    }

    override val isUndoEnabled: Boolean
        get() = false

    override fun canScroll(): Boolean {
        return true
    }

    override val isLocked: Boolean
        get() = false

    override val isPreviewing: Boolean
        get() = false

    override fun hasClipContent(): Boolean = false

    override fun hasNoUndo(): Boolean = false

    override fun canRedo(): Boolean = false

    override fun onStart() {}

    override fun onExitRequested() {
        super@CropPageView.onExitRequested()
    }

    /**
     * Returns false with no CropView, or after onExitRequested if commitCrop fails. Otherwise it
     * returns true at once while the crop finishes in the coroutine. The background layer is taken
     * before the commit, so the crop applies to the content shown at call time.
     */
    override fun tryUnlock(): Boolean {
        val activeCrop = this.cropController ?: return false
        val background = BitmapLayer(getImageFixContent().displayContent)
        if (!activeCrop.commitCrop()) {
            onExitRequested()
            return false
        }

        MessageBus.INSTANCE.showLoad(null, true)
        activityScope.launch(Dispatchers.IO) {
            val parameter = activeCrop.buildCropParams()
            // 자르기 파라미터로 배경 레이어를 잘라냅니다.
            val cropped = parameter.cropBitmap(background)
            // 자르기 작업을 작업 기록(Operation) 리스트에 추가합니다.
            ImageFixDelegate.operations.add(CropImageOperation(parameter))

            // The shown content is replaced before the event is posted and before the base
            // tryUnlock, so both see the cropped image. The loading indicator is hidden only at
            // the end of this block.
            withContext(Dispatchers.Main) {
                // 화면에 보일 이미지를 교체합니다.
                getImageFixContent().setContent(cropped.getBitmap(), true)

                LiveEventBus.get(FixMainEvent::class.java).post(FixMainEvent(2030))
                super@CropPageView.tryUnlock()
                MessageBus.INSTANCE.hideLoad()
            }
        }
        return true
    }

    /**
     * Resets the touch flag and the cached angle so each entry into the crop page starts fresh.
     */
    override fun onInitialized() {
        hasTouched = false
        scale = Float.NaN
        val activeBitmap = getImageFixContent().displayContent
        val background = BitmapLayer(activeBitmap)
        val context = binding3.root.context
        // 컨텍스트 체인을 따라 ImageFixActivity를 찾습니다.
        val activity: Activity? = if (context is Activity) {
            context as? ImageFixActivity
        } else {
            // Walks the baseContext chain until it reaches an Activity or a context that is not a
            // ContextWrapper, then keeps the first ImageFixActivity found.
            generateSequence(context) { current ->
                if (current is Activity) null else (current as? ContextWrapper)?.baseContext
            }.filterIsInstance<ImageFixActivity>().firstOrNull()
        }
        // The CropView is tied to the activity lifecycle, and this class is its listener.
        val editor = CropView(activity!! as LifecycleOwner, binding3.root.context, background, this)

        // The overlay field is assigned before whenSized, whose callback can run synchronously,
        // so onSizeChanged gives the new overlay its bounds.
        CropOverlay(editor).let { o ->
            overlay = o
            // 안드로이드 뷰로서의 크기 변경 신호 전달 (초기화를 위해)
            binding3.photoFixView.whenSized { w, h ->
               onSizeChanged(w, h)
               applyMargins(o)
           }
       }

        // Runs after the overlay field is set, so it pads the new overlay even when whenSized
        // deferred its callback.
        applyMargins()
        cropController = editor
    }

    /**
     * True only when the bitmap is strictly wider than tall: 1200x800 gives true, and 800x800
     * gives false.
     */
    val isLandscape: Boolean
        get() {
            val bitmap = getImageFixContent().displayContent
            return bitmap.width > bitmap.height
        }

    override fun onSizeChanged(width: Int, height: Int) {
        super<PhotoFixView.Listener>.onSizeChanged(width, height)
        // The bounds always start at the origin and cover the full size, so a 1080x1920 view gives
        // Rect(0, 0, 1080, 1920).
        overlay?.onBoundsChanged(width, height, Rect(0, 0, width, height))
        applyMargins()
    }

    override fun dispatchTouch(event: MotionEvent): Boolean {
        return super<PhotoFixView.Listener>.dispatchTouch(event)
    }

    /**
     * Only down and up change the flags. The return value is the overlay's answer, or false with
     * no overlay, which leaves the event unconsumed.
     */
    override fun handleGesture(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                hasTouched = true
                isTouching = true
            }

            MotionEvent.ACTION_UP -> {
                isTouching = false
            }
        }
        return overlay?.dispatchTouchEvent(event) ?: false
    }

    override fun drawOverlay(canvas: Canvas) {
        // The overlay draws through the CropView. Only when there is no overlay is the plain image
        // content drawn.
        overlay?.draw(canvas) ?: getImageFixContent().drawContent(canvas)
    }

    /**
     * Turns the controller's inset rectangle into overlay padding. The whenSized callback passes
     * the overlay it captured, and other callers use the field.
     */
    fun applyMargins(overlay: CropOverlay? = this.overlay) {
        val insets = getImageFixContent().getController().getInsetsRect()
        Logger3.d(
            "NewCropController",
            "ImageFixContent applyMargins: insets=${insets}",
            overlay,
            overlay?.getWidth(),
            overlay?.getHeight()
        )
        overlay?.setPadding(insets.left, insets.top, insets.right, insets.bottom)
    }

    fun canRotate(): Boolean {
        return false
    }

    override fun canZoom(): Boolean {
        return true
    }


    /**
     * Recycles the CropView and drops it. Afterwards tryUnlock returns false and the crop
     * callbacks do nothing until onInitialized builds a new one.
     */
    override fun onDisplayHide() {
        isTouching = false
        cropController?.let {
            it.recycle()
        }
        cropController = null
        invalidate()
    }

    override fun onPause() {}

    override fun onDestroyed() {}

    override fun onFinish(vibrate: Boolean) {}

    override fun onAngleChanged(angle: Float) {
        cropController?.setRotation(angle)
    }

    override fun isTouchEnabled(): Boolean {
        return super<PhotoFixView.Listener>.isTouchEnabled()
    }

    override fun onExit(vibrate: Boolean) {}

    /**
     * Any rectangle change, whatever its type, reapplies the insets.
     */
    override fun onRectChange(type: Int, oldRect: IntRect, newRect: IntRect) {
        applyMargins()
    }

    /**
     * Only the ratio of the chosen tool reaches the CropView.
     */
    override fun onToolChanged(state: CropUIState, param: CropRatio) {
        cropController?.rotateCrop(param.ratio)
    }

    /**
     * A matrix snapshot is saved when a gesture starts, and cancelEdit runs when it ends.
     */
    override fun onGestureStart() {
        cropController?.saveMatrixSnapshot()
    }

    override fun onGestureEnd() {
        cropController?.cancelEdit()
    }

    /**
     * Action types 0 and 2 to 6 are handled, and every other value is ignored. Type 0 resizes the
     * CropView to the overlay's current size.
     */
    override fun onItemChanged(state: CropUIState, action: CropAction) {
        when (action.actionType) {
            0 -> {
                val textureView = overlay
                textureView?.run {
                    cropController?.resizeView(getWidth(), getHeight())
                }
            }

            2 -> cropController?.resetCrop()
            3 -> cropController?.resetOverlay()
            4 -> cropController?.refreshCrop()
            5 -> cropController?.reloadCrop()
            // In adjustment mode the angle is computed off the main thread the first time, then
            // reused from scale. Outside adjustment mode the earlier transform is restored.
            6 -> {
                if (state.isAdjustmentMode()) {
                    val activeBitmap = getImageFixContent().displayContent
                    activityScope.launch {
                        scale = if (!scale.isNaN()) scale else  withContext(Dispatchers.Default){
                            ImageHelperKit.INSTANCE.autoAngle(activeBitmap)
                        }
                        state.applyTransform(cropController, scale)
                    }
                } else {
                    state.restoreTransform(cropController)
                }
            }

            else -> {}
        }
    }

    /**
     * Delayed work runs on the PhotoFixView's message queue, so it is removed with the same view.
     */
    override fun postDelayed(action: Runnable, _delay: Long): Boolean {
      return binding3.photoFixView.postDelayed(action, _delay)
    }

    override fun removeCallbacks(action: Runnable): Boolean {
       return binding3.photoFixView.removeCallbacks(action)
    }

    /**
     * A fixed key, the same for every instance.
     */
    override fun getSavedKey(): String = "裁剪"

    /**
     * Runs the callback at once when both sides are nonzero. Otherwise it posts it and reads width
     * and height only when it runs, and those may still be zero.
     */
    inline fun View.whenSized(crossinline function: (Int, Int) -> Unit) {
        if (width != 0 && height != 0)
            function(width, height)
        else
            // 尺寸未知时，等布局完成后再回调
            post { function(width, height) }
    }

    /**
     * A renderer that hands drawing and touch handling to the CropView.
     */
    class CropOverlay(private val controller: CropView) : AbstractProxyRenderer() {

        override fun drawContent(canvas: Canvas) { controller.draw(canvas) }

        override fun handleTouchEvent(event: MotionEvent): Boolean { return controller.handleTouch(
            event
        ) }

        /**
         * The base matrices are updated first, then the CropView gets the renderer's current size.
         */
        override fun updateMatrices() {
            super.updateMatrices()
            controller.setViewSize(getWidth(), getHeight())
        }

        /**
         * Only passes the new bounds to the base renderer.
         */
        override fun onBoundsChanged(width: Int, height: Int, bounds: Rect) {
            super.onBoundsChanged(width, height, bounds)
        }
    }

}
