/*
 * Holds the state of a smear operation: Compose-observable flags for loading, active and
 * cancel-requested, an offset, and plain fields filled from a mask bitmap. analyzeBitmap derives
 * the erased share, region count and first region center from ImageHelperKit.initEraseMask, then
 * clears loading. runWithCancellation runs a suspend action in a coroutineScope and exposes
 * cancellation through a ScopeCancellation and a cancelAction that cancel() invokes. The action's
 * outcome decides whether the state stays active.
 */
package unnamed

import android.graphics.Bitmap
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.IntOffset
import com.ralbenex.imagehelper.ImageHelperKit
import java.util.concurrent.CancellationException
import kotlinx.coroutines.coroutineScope

class SmearState {

    private val loadingState = mutableStateOf(false)
    private val activeState = mutableStateOf(false)
    private val cancelRequestedState = mutableStateOf(false)

    /**
     * (-1, -1) marks an unset offset; runWithCancellation restores it when resetOffset is true.
     */
    private val emptyOffset = IntOffset(-1, -1)
    private val offsetState = mutableStateOf(emptyOffset)

    /* 用于判断，笔刷刷取的mask是否只有一个区域 */
    private var singleRegion = false

    /* 取消当前动作的回调，仅在 runWithCancellation 执行期间有值 */
    private var cancelAction: (() -> Unit)? = null

    /**
     * [0] 擦除像素数, [1] 区域数, [2] [3] 第一个region的中心坐标
     */
    private var regionBounds = IntArray(4)

    /**
     * 擦除色占比
     */
    private var smearRange: Float = -1f

    /**
     * 第一个region的中心(坐标系为bitmap坐标)
     */
    private var firstRegionCenter: IntOffset = IntOffset.Zero

    /**
     * Only turns loading on when already active; it does not invoke cancelAction.
     */
    fun cancelIfActive() {
        if (!isActive()) return
        setLoading(true)
    }

    fun getFirstRegionCenter(): IntOffset {
        return firstRegionCenter
    }

    fun getOffset(): IntOffset {
        return offsetState.value
    }

    fun isSingleRegion(): Boolean {
        return singleRegion
    }

    fun getSmearRange(): Float {
        return smearRange
    }

    fun analyzeBitmap(bitmap: Bitmap) {
        regionBounds = ImageHelperKit.INSTANCE.initEraseMask(bitmap, regionBounds)

        val erasedColors = regionBounds[0]
        val numRegions = regionBounds[1]
        // For example, 2,000 erased pixels in a 100×100 bitmap give 0.2; a count of -1 falls back
        // to 0.5.
        smearRange = if (erasedColors != -1) {
            erasedColors.toFloat() / (bitmap.width * bitmap.height)
        } else {
            0.5f
        }
        // Zero regions and several regions both give false.
        singleRegion = numRegions == 1
        firstRegionCenter = IntOffset(regionBounds[2], regionBounds[3])
        setLoading(false)
        DebugLog.log(TAG, "smearRange = $smearRange  , singleRegion = $singleRegion  , firstRegionCenter = ${firstRegionCenter.toString()}")
    }

    fun isLoading(): Boolean {
        return loadingState.value
    }

    fun isCancelRequested(): Boolean {
        return cancelRequestedState.value
    }

    fun isActive(): Boolean {
        return activeState.value
    }

    /**
     * cancelAction is non-null only while runWithCancellation runs, so outside it this just clears
     * active.
     */
    fun cancel() {
        cancelAction?.invoke()
        setActive(false)
    }

    fun setLoading(value: Boolean) {
        loadingState.value = value
    }

    fun setCancelRequested(value: Boolean) {
        cancelRequestedState.value = value
    }

    fun setActive(value: Boolean) {
        activeState.value = value
    }

    fun setOffset(value: IntOffset) {
        offsetState.value = value
    }

    fun setSingleRegion(value: Boolean) {
        singleRegion = value
    }

    // 在可取消的作用域中执行 action，结束后清除取消回调
    suspend fun <T> runWithCancellation(resetOffset: Boolean, action: suspend CancellationState.() -> T): T {
        if (resetOffset) {
            setOffset(emptyOffset)
        }
        setLoading(false)
        setActive(true)
        setCancelRequested(true)
        return try {
            coroutineScope {
                // The ScopeCancellation reads and writes the same cancelRequested state that the
                // setters here use.
                val cancellationState = ScopeCancellation(this, { isCancelRequested() }, { setCancelRequested(it) })
                cancelAction = {
                    DebugLog.log(TAG, "cancelCallback")
                    cancellationState.cancel()
                }
                @Suppress("UNREACHABLE_CODE")
                try {
                    action.invoke(cancellationState)
                } catch (throwable: Throwable) {
                    // A cancellation is recorded on the scope before being rethrown; other
                    // throwables pass through unchanged.
                    if (throwable is CancellationException) {
                        cancellationState.cancelWithCause(throwable, true)
                    }
                    throw throwable
                }.also {
                    DebugLog.log(TAG, "action complete", it)
                    // When the action completes without cancellation, loading becomes true, so the
                    // finally block keeps the state active; if it was cancelled, loading is false
                    // and active is cleared.
                    setLoading(!cancellationState.isCancelled)
                }
            }
        } finally {
            // Clearing the callback means a later cancel() cannot reach a finished scope.
            cancelAction = null
            if (!isLoading()) {
                setActive(false)
            }
        }
    }

    fun reset() {
        setLoading(false)
        setActive(true)
        setCancelRequested(true)
    }

    // 设置擦除状态
    fun setupSmear() : SmearState {
        // Fixed defaults: single region, half range and offset (500, 500); returns this for
        // chaining.
        setLoading(false)
        singleRegion = true
        smearRange = 0.5f
        setOffset(IntOffset(500 ,500))
        return this
    }

    private companion object {
        const val TAG = "test_"
    }
}
