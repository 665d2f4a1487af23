/*
 * Provides a smoothing brush whose strength and size control both the stroke paint and a
 * whole-image GPU filter. The filter is rendered off-screen and set as the background bitmap.
 * onPageChanged picks the page: page 0 is the bilateral-blur mode, page 1 is the sharpen mode, and
 * any other page is the eraser. It re-renders through applyStrokeWidth only when the page or mode
 * actually changes. Strength values feed getStrokeWidth and maskFilter2, and updatePaint copies
 * both onto the shared stroke paint. Tags from the base class are recorded once strength leaves
 * 100, and the selected tags are matched against them to set the processing flag.
 */
package unnamed

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.newphotofix.ImageFixDelegate
import com.ralbenex.newphotofix.events.ViewDisplayEvent
import com.ralbenex.newphotofix.ui.controller.SmoothAnimaScope
import com.ralbenex.tutorial.TutorialDetailFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SmoothFilterController(owner: LifecycleOwner) : AbstractStrokeView(owner), NativePaintCanvas {

  /**
   * The same key is passed as baseSign when the tutorial opens.
   */
  override fun getSavedKey(): String = "平滑"

  /**
   * Holds the tags recorded while strength differs from 100. It is cleared in onInitialized and
   * onDisplayHide.
   */
  private val enabledTags = mutableSetOf<String>()
  /**
   * Created lazily by obtainMaskHelper and then reused for every mask request.
   */
  private var maskHelper: BlurFilterCache? = null

  /**
   * Holds STABILITY_VERSION or FASTER_VERSION on the two filter pages and Int.MIN_VALUE on the
   * eraser page. getStrokeIndex also reports this value.
   */
  private var currentMode = STABILITY_VERSION

  /**
   * strength drives the paint, and baseStrength is what getRawValue reports. They differ only
   * after onEraserChanged, until the next applyStrength call.
   */
  private var strength = 100F
  private var baseStrength = 100F

  private var functionIndex = 0

  private var showCursor = false

  private var isFirstRun = true

  override fun showTutorial() {
    getBinding()?.imageFixFragment?.start(TutorialDetailFragment.newInstance(baseSign = getSavedKey()))
  }

  override fun allowsPan(): Boolean {
    return true
  }

  override fun getStrokeIndex(): Int {
    return currentMode
  }

  override fun getStrokeWidth(): Float {
    // The factor is 0.75 + strength*0.5/100*0.25, so strength 100 gives 0.875 and strength 0 gives
    // 0.75. For a base width of 40, that is 35 and 30.
    return getBaseStrokeWidth().times((0.75f + (strength * 0.5f / 100) * (1 - 0.75f)))
  }

  fun getBaseStrokeWidth(): Float {

    return super.getStrokeWidth()
  }

  override fun getStrokeEndValue(index: Int): Float {
    return 100F
  }

  override fun getStrokeBase(index: Int): Float {
    return when (index) {
      0 -> 100F
      1 -> 50F
      else -> 25F
    }
  }

  override fun getStrokeStartValue(index: Int): Float {
    return 50F
  }

  /**
   * In the faster mode a base value of 50 gives 2.5. In other modes the mapper installed in
   * onInitialized is used, or 0 if no mapper has been set.
   */
  override fun getStrokeScale(): Float {
    if (currentMode == FASTER_VERSION) {
      return getStrokeBaseValue() / 20F
    }
    return getStrokeMapperValue()?.invoke(getStrokeBaseValue()) ?: 0F
  }

  /**
   * Only the strength parameter is handled here. Its changes update the paint but do not re-render
   * the background filter.
   */
  override fun onParamChanged(id: Int, v: Float, fromUser: Boolean) {
    if (id == STRENGTH_ID) {
      applyStrength(v)
      updatePaint()
      invalidate()
    }
  }

  override fun setRawValue(id: Int, target: Int, v: Float) {
    when (target) {
      SIZE_ID -> {
        // Writing the size state here does not call applyStrokeWidth, so the filter stays as it
        // was.
        getStrokeFloatState().floatValue = v
      }

      STRENGTH_ID -> {
        applyStrength(v)
      }
    }
    updatePaint()
    invalidate()
  }

  override fun onPageChanged(functionId: Int) {

    Logger3.trace("test_", "onFunctionChanged", functionId, currentMode, isEraserEnabled())

    val previousMode = currentMode

    // The result is true only when a filter page switches the mode. The eraser page always reports
    // false and parks the mode at Int.MIN_VALUE.
    val isStyleChanged = when (functionId) {
      0 -> {
        val changed = currentMode != STABILITY_VERSION
        if (changed) {
          currentMode = STABILITY_VERSION
        }
        setEraserEnabled(false)
        changed
      }

      1 -> {
        val changed = currentMode != FASTER_VERSION
        if (changed) {
          currentMode = FASTER_VERSION
        }
        setEraserEnabled(false)
        changed
      }

      else -> {
        currentMode = Int.MIN_VALUE
        setEraserEnabled(true)
        false
      }
    }

    // A switch to another function always counts as a change
    val isHasChanged = if (functionIndex != functionId) {
      functionIndex = functionId
      true
    } else {
      isStyleChanged
    }

    Logger3.trace("test_", "onFunctionChanged", functionId, currentMode, isEraserEnabled(), isHasChanged)

    // A previous mode of Int.MIN_VALUE forces a re-render even when the page index repeats, for
    // example on a second call for the eraser page.
    if (isHasChanged || previousMode == Int.MIN_VALUE) {
      applyStrokeWidth(getStrokeBaseValue())
    }

    // The style and float state are refreshed on every call, even when nothing changed.
    setStrokeStyle(functionId)
    updateStrokeFloat(functionId)
  }

  suspend fun runSmoothAnimation(anima: SmoothAnimaScope) {

  }

  override fun onInitialized() {
    super.onInitialized()
    enabledTags.clear()
    // This mapper feeds getStrokeScale whenever the faster mode is not active.
    setStrokeMapper { progress -> mapStrength(progress) }

    applyStrokeWidth(getStrokeBaseValue())
    updateStrokeFloat(functionIndex)

    // Starts at 100, which recordTag treats as untouched, so no tags are recorded until the user
    // moves strength.
    applyStrength(100F)

    getOverlay()?.updateStrokeWidth(getStrokeWidth())

    updatePaint()
  }

  override fun drawOverlay(canvas: Canvas) {
    super.drawOverlay(canvas)

    // The white dot at the display centre previews the brush diameter while strength is dragged.
    // The shared paint's colour and style are restored afterwards so later strokes keep their
    // look.
    if (showCursor) {
      val center = getImageFixContent().getDisplayRect().center
      val paint = strokePaintValue
      val color = paint.color
      val style = paint.style
      paint.color = Color.WHITE
      paint.style = Paint.Style.FILL
      canvas.drawCircle(center.x.toFloat(), center.y.toFloat(), paint.strokeWidth / 2, paint)
      paint.color = color
      paint.style = style
    }
  }

  override fun onParamTrackingStart(event: Int) {
    if (event == STRENGTH_ID) {
      showCursor = true
      invalidate()
    }
  }

  override fun onParamTrackingStop(event: Int) {
    if (event == STRENGTH_ID) {
      showCursor = false
      invalidate()
    }
  }

  override fun getMode(newItem: Int, oldItem: Int): Int {

    // Moving from strength to strength gives 0. Moving away from size or strength to any other
    // item gives 1. Every other case gives -1.
    return when {
      oldItem == STRENGTH_ID && newItem == STRENGTH_ID -> 0
      oldItem == SIZE_ID || oldItem == STRENGTH_ID -> 1
      else -> -1
    }
  }

  override suspend fun runEmptySuspend() {
    applyStrokeWidth(getStrokeBaseValue())
  }

  override fun onEraserChanged(isEnabled: Boolean, isByBrush: Boolean) {
    super.onEraserChanged(isEnabled, isByBrush)

    // Reset the drawing strength but keep the value shown for the strength slider
    val savedBaseStrength = baseStrength
    applyStrength(100F)
    baseStrength = savedBaseStrength
    // Rebuilds the width and mask for the reset strength of 100.
    updatePaint()
  }

  override fun getRawValue(instanceIndex: Int, target: Int): Float {
    return if (target == STRENGTH_ID) {
      baseStrength
    } else {
      // Only strength is reported here, and every other target gets NaN.
      Float.NaN
    }
  }

  private fun applyStrength(value: Float) {
    strength = value
    baseStrength = value
  }

  override fun applyStrokeWidth(width: Float) {
    setStrokeSize(width)

    LiveEventBus.get(ViewDisplayEvent::class.java).post(ViewDisplayEvent(3000))

    // Faster mode maps width from 0–100 onto a sharpen amount between 0 and 0.4. Every other mode,
    // including the eraser value, maps it onto a bilateral blur factor from 7.9 down to 1.
    val shouldChange = currentMode == FASTER_VERSION
    val filter: GPUImageFilter = if (shouldChange) {
      // 强度
      val sharpness = RangeMapper.mapForward(0F, 100F, width, 0F, 0.4F)
      GPUImageSharpenFilter().apply {
        setSharpness(sharpness)
      }.also {
        Logger3.debug("smooth", "sharpness = $sharpness")
      }
    } else {
      // 越小越清晰，默认8
      val distanceNormalizationFactor = RangeMapper.mapForward(0F, 100F, width, 7.9F, 1F)
      GPUImageBilateralBlurFilter().apply {
        setDistanceNormalizationFactor(distanceNormalizationFactor)
      }.also {
        Logger3.debug("smooth", "distanceNormalizationFactor = $distanceNormalizationFactor")
      }
    }
    Logger3.trace("test_", "requestFilterResult", width, currentMode)
    // Rendering runs in activityScope. The bitmap is applied on the main thread, and a null result
    // leaves the background unchanged.
    activityScope.launch {
      getOffScreenHelper().getSafetyResultBitmap(getImageFixContent().displayContent, filter)
        ?.let {
          withContext(Dispatchers.Main) {
            setBackgroundBitmap(it)
          }
        }
    }
  }

  override fun tryUnlock(): Boolean {
    // The mode is reset and the processing flag recomputed before the base unlock runs.
    currentMode = STABILITY_VERSION
    refreshSelectionState()
    return super.tryUnlock()
  }

  override fun onUnlocked() {
    super.onUnlocked()
    ImageFixDelegate.ensureMutableList()
  }


  override fun enableEraser() {
    super.enableEraser()
    setStrokeStyle(2) // 不选中任何功能
    updateStrokeFloat(getStrokeMode())
  }

  override fun obtainTag(): String {
    val tag = super.obtainTag()
    // Every tag handed out is offered to recordTag, which skips it while strength is 100.
    recordTag(tag)
    return tag
  }

  /**
   * 保存操作tag
   */
  override suspend fun fetchTag(): String? {
    return super.fetchTag()?.also {
      recordTag(it)
    }
  }

  override fun onDisplayHide() {
    super.onDisplayHide()
    enabledTags.clear()
  }

  /**
   * 保存选中标签集
   */
  fun recordTag(it: String) {

    // 未进行强度操作前不记录
    if (strength == 100F) return

    // The new tag is added, and processing becomes true when any currently selected tag is among
    // the recorded ones. Any exception is swallowed, which leaves the flag untouched.
    try {
      getSelectedTags().toSet().also { st ->
        enabledTags.add((it))
        enabledTags.intersect(st)
      }.any { s ->
        enabledTags.contains(s)
      }.let {
        setProcessing(it)
      }
    } catch (e: Exception) {
    }
  }

  override suspend fun awaitEmptySuspend() {
    super.awaitEmptySuspend()
    applyStrokeWidth(getStrokeBaseValue())
  }

  /**
   * 刷新选中标签集
   */
  fun refreshSelectionState() {
    // This repeats recordTag's matching without adding a tag, for example after tryUnlock.
    try {
      getSelectedTags().any { st ->
        enabledTags.contains(st)
      }.let {
        setProcessing(it)
      }
    } catch (blt: Exception) {
    }

  }

  override fun onExitRequested() {
    // The mode is reset before the base exit logic runs.
    currentMode = STABILITY_VERSION
    super.onExitRequested()
  }


  fun isLayerCacheable(): Boolean {
    return false
  }

  fun obtainMaskHelper(): BlurFilterCache {
    var helper = maskHelper
    if (helper == null) {
      helper = BlurFilterCache()
      maskHelper = helper
    }
    return helper
  }

  /**
   * 为描边画笔配置高斯模糊
   */
  override val maskFilter2: BlurMaskFilter?
    get() {
      // The offset is the width lost to strength. With a base width of 40 it is 5 at strength 100
      // and 10 at strength 0.
      val sizeOffset = getBaseStrokeWidth() - getStrokeWidth()
      return obtainMaskHelper().blurMask(sizeOffset)
    }

  fun updatePaint() {
    // 更新 strokeWidth 和 maskFilter
    strokePaintValue.strokeWidth = getStrokeWidth()
    strokePaintValue.maskFilter = maskFilter2

    val savedOffset = Logger3.config.methodOffset
    val savedCount = Logger3.config.methodCount
    if (!Logger3.config.isEnabled) {
      return
    }
    val previousOffset: Int
    val previousCount: Int
    synchronized(Logger3.config) {
      previousOffset = Logger3.config.methodOffset
      previousCount = Logger3.config.methodCount
    }
    Logger3.config.methodOffset = savedOffset
    Logger3.config.methodCount = savedCount
    try {
      Logger3.debugTagged(
        "SmoothController",
        "updatePaint: strokeWidth=${strokePaintValue.strokeWidth}, maskFilter=${maskFilter2}",
        this.maskHelper
      )
    } finally {
      // Restore the previous settings unless they were changed meanwhile
      synchronized(Logger3.config) {
        if (Logger3.config.methodOffset == savedOffset && Logger3.config.methodCount == savedCount) {
          Logger3.config.methodOffset = previousOffset
          Logger3.config.methodCount = previousCount
        }
      }
    }
  }

  companion object {
    private const val STABILITY_VERSION = 1001   // 稳定版本

    private const val FASTER_VERSION = 13 // 快速版本

    private const val SIZE_ID = 1

    private const val STRENGTH_ID = 2

    /**
     * The progress is divided by ten before interpolating, so a progress of 50 passes 5.
     */
    private fun mapStrength(progress: Float) = Geometry.interpolate(10F, 1F, progress / 10F)
  }
}
