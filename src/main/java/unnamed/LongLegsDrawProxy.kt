/*
 * Runs an interactive image-warp editing session over a host view. Two controller handles and the
 * strength and angle sliders all write into one shared PullLongLegsPosition, which is bound to a
 * GL render view that previews the warp. Touches enter through handleTouch and the gesture
 * callbacks. A handle press, a press on the direction slider, a direction toggle or a cancelled
 * touch first bakes the pending warp: it is rendered to a bitmap that becomes the new current
 * image, and the parameters are recorded in an ordered history. attachRenderView has to run before
 * any bake that renders, or applyEffect fails with an error. The preview is drawn only after the
 * render view's callback marks the effect ready.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import android.util.Size
import android.view.MotionEvent
import androidx.annotation.OptIn
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Size as ComposeSize
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.media3.common.util.GlUtil
import androidx.media3.common.util.UnstableApi
import com.ralbenex.bodybeautify.controller.longlegs.PullLongLegsPosition
import com.ralbenex.commont.render.view.ProxyView
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Acts as the touch handler, the canvas drawer, the detection-error sink and the gesture-detector
 * listener, so one object receives all input for the session.
 */
class LongLegsDrawProxy(
    private val host: OrgDrawProxyView,
    private val scope: CoroutineScope,
    context: Context,
) : TouchGestureHandler2(), BaseSession, BaseCanvasView, DetectionErrorListener, TouchGestureDetector.GestureListener {
    private var renderView: GlRenderView? = null
    /**
     * Stays false until the callback set in attachRenderView runs. Until then onDraw paints the
     * background and the host's own drawing instead of the handles.
     */
    private var effectReady: Boolean = false
    private var paused: Boolean = false
    private var lastDownTime: Long = 0
    private var maxTextureSize = -1
    val backgroundColor = Color(0xFFEDEDED)
    /**
     * Captured once from the host at construction. isModified and buildOutput compare against this
     * reference, so it must never be reassigned.
     */
    private val originalImage: ImageWrapper? = host.getCurrentDrawable()
    private var currentImage: ImageWrapper? = originalImage
    /**
     * Holds one snapshot per warp that was actually rendered, in apply order. Skipped applies add
     * nothing.
     */
    private val effectHistory = mutableListOf<EffectRecord.EffectSnapshot>()
    private val gestureTracker = ObservableMatrix()
    private val longLegsPosition: PullLongLegsPosition = PullLongLegsPosition(context)
    /**
     * -1 means no handle is held. drawMove treats 0 as the first controller point and any other
     * value as the second.
     */
    private var touchMode: Int = -1
    private var touchActive: Boolean = false
    /**
     * True while the strength slider is pressed; drawEffect then draws nothing over the canvas.
     */
    private var targetDragging: Boolean = false
    /**
     * Created on the first touch. It reports scale, move and rotate back to this object's
     * overrides.
     */
    private val renderer by lazy {
        TouchGestureDetector().withListener(this)
    }

    /**
     * 1f is the neutral strength: applyEffect skips rendering when the strength is within 0.0001
     * of it, and each bake resets the slider back to it.
     */
    val strengthAnimation: PainterSliderState = createSliderState(
        valueRange = 0.5f..1.5f,
        mappedRange = -100f..100f,
        initialValue = 1f,
    )

    /**
     * checkStrength refuses to let the strength push the target size further out of range while
     * this value is non-zero.
     */
    val directionAnimation: PainterSliderState = createSliderState(
        valueRange = -90f..90f,
        mappedRange = -90f..90f,
        initialValue = 0f,
    )

    private val toggledState: MutableState<Boolean> = mutableStateOf(false)
    private val sizeState: MutableState<Boolean> = mutableStateOf(
        AiConfig.loadFlag(
            category = 0,
            bit = 3,
        )
    )

    /**
     * These bound the target size that computeSizeFor returns for a strength, not the strength
     * value itself.
     */
    private val minStrength = 50f
    private val maxStrength = 4000f

    /**
     * The order matters. The anchor size, the vertical flag and the container size must all be on
     * the position before updateViewSize resets it and binds it to the view.
     */
    fun attachRenderView(view: GlRenderView) {
        this.renderView = view
        view.setBackgroundColor(backgroundColor.value.toLong())
        longLegsPosition.startCollecting(scope) {
            host.invalidate()
        }
        currentImage?.let { size ->
            longLegsPosition.setAnchorSize(Size(size.width, size.height))
        }
        longLegsPosition.setVertical(isToggled())
        updateViewSize(host.width, host.height)
        // The callback reads the GL texture limit first, so checkStrength can use it, and then
        // marks the effect ready 100 ms later on the session scope.
        view.setErrorListener {
            initMaxTextureSize()
            scope.launch {
                delay(100)
                onEffectReady()
            }
        }
        view.setRendererCallback(this)
    }

    /**
     * Writes the state only when the value actually differs.
     */
    fun setSized(value: Boolean) {
        if (value != sizeState.value) {
            sizeState.value = value
        }
    }

    /**
     * The slider is matched by identity: the strength slider changes strength, and any other
     * slider changes the angle. Returns false only when checkStrength rejects a strength; the
     * slider's animation is then stopped so it does not keep pushing the value.
     */
    fun setSliderValue(
        slider: SliderScope,
        value: Float,
        fromUser: Boolean
    ): Boolean {
        if (slider === strengthAnimation) {
            if (!checkStrength(value, longLegsPosition.getStrength())) {
                strengthAnimation.stop()
                withLogFrame {
                    DebugLog.log(
                        "PullLongLegsTouchDrawProxy",
                        "setSliderValue: Strength value out of range, " +
                                "current=${longLegsPosition.getStrength()}, new=$value",
                        strengthAnimation.value
                    )
                }
                return false
            }
            longLegsPosition.setStrength(value)
            renderView?.setStrength(value)?.requestRender()
        } else {
            longLegsPosition.setAngle(value)
            renderView?.setRenderAngle(longLegsPosition.getRenderAngle())?.requestRender()
        }
        return true
    }

    fun setTouchMode(index: Int) {
        touchActive = index != -1
        touchMode = index
    }

    /**
     * The view size is passed in, while the content bounds come from the host. Ends with a reset,
     * so the handles are re-placed for the new geometry.
     */
    fun updateViewSize(viewWidthPx: Int, viewHeightPx: Int) {
        val contentRect = Rect()
        host.getBounds(contentRect)
        val contentRectF = RectF()
        contentRectF.set(contentRect)
        val proxyView: ProxyView? = host.getProxyView()
        proxyView?.postPaddingMatrix(gestureTracker)
        longLegsPosition.setContainerSize(Size(viewWidthPx, viewHeightPx))
            .setBounds(contentRectF)
        updateRenderCache()
    }

    override fun onGestureStart() {
    }

    fun setDirection() {
        applyEffectAndReset(true)
    }

    /**
     * Grabbing a handle bakes the current warp first, so the new drag starts from the rendered
     * image with neutral strength.
     */
    override fun drawStart(start: PointF) {
        setTouchMode(longLegsPosition.hitTest(start.x, start.y))
        if (touchMode != -1) {
            applyEffectAndReset(false)
        }
        host.invalidate()
    }

    /**
     * Does nothing while no handle is held. Otherwise it moves the held handle to the current
     * point and redraws.
     */
    override fun drawMove(start: PointF, current: PointF) {
        touchMode.takeIf {
            it != -1
        }?.let { index ->
            longLegsPosition.apply {
                if (index == 0) {
                    setControllerPointOne(current.x, current.y)
                } else {
                    setControllerPointTwo(current.x, current.y)
                }
            }
            host.invalidate()
        }
    }

    fun releaseTarget(target: SliderScope) {
        if (target === strengthAnimation) {
            targetDragging = false
        }
        host.invalidate()
    }

    /**
     * Pressing the strength slider only hides the overlay, while pressing any other slider bakes
     * the pending warp first.
     */
    fun pressTarget(target: SliderScope) {
        if (target === strengthAnimation) {
            targetDragging = true
        } else {
            applyEffectAndReset(false)
        }
        host.invalidate()
    }

    /**
     * Ends a handle drag by binding the updated position to the render view and requesting a new
     * preview frame.
     */
    override fun drawTransform(start: PointF, current: PointF) {
        drawMove(start, current)
        if (touchActive) {
            setTouchMode(-1)
            longLegsPosition.bindView(renderView)
            renderView?.requestRender()
            host.invalidate()
        }
    }

    override fun onTouchCancel(motionEvent: MotionEvent) {
        super<TouchGestureHandler2>.onTouchCancel(motionEvent)
        applyEffectAndReset(false)
        setTouchMode(Int.MAX_VALUE)
        host.invalidate()
    }

    /**
     * Runs the bake on the session scope without waiting for it. Failures, including a missing
     * render view, are logged and not rethrown.
     */
    fun applyEffectAndReset(toggleDirection: Boolean) {
        scope.launch {
            runCatching {
                applyEffect(toggleDirection)
            }.onSuccess {
                withLogFrame { DebugLog.log("applyEffect success") }
            }.onFailure {
                withLogFrame { DebugLog.log("applyEffect failed", it) }
            }
        }
    }

    /**
     * Compares references, so any successful bake counts as a change even when the output looks
     * the same.
     */
    override fun isModified(): Boolean {
        return originalImage !== currentImage || strengthAnimation.value != 1f
    }

    suspend fun applyEffect(toggleDirection: Boolean) {
        val strength = longLegsPosition.getStrength()
        val radius = longLegsPosition.getRadius()
        // Radius below 1 or strength effectively 1 means there is nothing to render. A requested
        // direction flip still happens.
        if (radius < 1f || abs(strength - 1f) <= 0.0001) {
            DebugLog.log(
                "PullLongLegsTouchDrawProxy",
                "applyEffectImpl: radius is too small or strength is 1, skipping effect application."
            )
            if (toggleDirection) {
                setToggled(!isToggled())
                directionAnimation.setCurrentValue(0f)
                updateRenderCache()
            }
            return
        }
        val gLRenderView = renderView
            ?: error("PullLongLegsView is not set, please set it before applying effect.")
        val output = gLRenderView.render()
        withLogFrame {
            DebugLog.log(
                "PullLongLegsTouchDrawProxy",
                "applyEffectImpl: radius=$radius, strength=$strength",
                output
            )
        }
        currentImage = ImageWrapper.fromBitmap(output.bitmapValue)
        effectHistory.add(
            EffectRecord.EffectSnapshot(
                inputWidth = output.inputSizeValue.width,
                inputHeight = output.inputSizeValue.height,
                outputWidth = output.outputSizeValue.width,
                outputHeight = output.outputSizeValue.height,
                angle = output.angleValue,
                radius = output.radiusValue,
                strength = output.strengthValue,
                anchor = output.anchorValue,
                maxStrength = output.maxStrengthValue,
            )
        )
        // Once the warp is baked into currentImage, the radius grows by the offset and the
        // strength returns to 1. The preview then starts neutral on the new image instead of
        // applying the same warp twice.
        longLegsPosition.setRadius(radius + longLegsPosition.getRadiusOffset())
        longLegsPosition.setStrength(1f)
        strengthAnimation.setCurrentValue(1f)
        if (toggleDirection) {
            setToggled(!isToggled())
            directionAnimation.setCurrentValue(0f)
            updateRenderCache()
        } else withLogFrame {
            DebugLog.log(
                "PullLongLegsTouchDrawProxy",
                "applyEffectImpl: not toggling direction",
                longLegsPosition.getRadius(),
                longLegsPosition.getRadiusOffset()
            )
        }
        host.invalidate()
    }

    /**
     * Example with a texture limit of 2028: a target of 2100×900 fails the range test. The second
     * branch then allows only a lower strength (comparison < 0), so 1.2 → 1.1 passes and 1.2 → 1.3
     * is refused.
     */
    fun checkStrength(newValue: Float, oldValue: Float): Boolean {
        // Returning to neutral and repeating the current value are always allowed, even before the
        // anchor size is known.
        if (newValue == 1f) return true
        val comparison = newValue.compareTo(oldValue)
        if (comparison == 0) return true
        val imageSize = longLegsPosition.anchorSize
        if (imageSize.width <= 0 || imageSize.height <= 0) {
            return false
        }
        val targetSize: ComposeSize = longLegsPosition.computeSizeFor(newValue)
        // Example: GL reports 4096, so the limit is 4076 and the cap becomes min(4076, 4000) =
        // 4000. GL reports 2048 gives a cap of 2028. An unread limit (-1) falls back to 4000, and
        // the cap is never below 50.
        val maxSupportedStrength = (maxTextureSize.takeIf { it > 0 }
            ?.let { it.toFloat().coerceAtMost(maxStrength) }
            ?: maxStrength).coerceAtLeast(minStrength)
        withLogFrame {
            DebugLog.log(
                "PullLongLegsTouchDrawProxy",
                "checkStrength: targetSize=$targetSize, min=$minStrength, max=$maxSupportedStrength, strength=$newValue",
                "imageSize=$imageSize"
            )
        }
        val width = targetSize.width
        val height = targetSize.height
        if (width in minStrength..maxSupportedStrength && height in minStrength..maxSupportedStrength) {
            return true
        }
        if (directionAnimation.value != 0f) {
            return false
        }
        // Out of range: only allow changes that move the size back towards the supported range
        val movesTowardsRange = when {
            width < minStrength && height < maxSupportedStrength -> newValue > oldValue
            width > maxSupportedStrength && height > minStrength -> comparison < 0
            height < minStrength && width < maxSupportedStrength -> newValue > oldValue
            else -> height > maxSupportedStrength && width > minStrength && comparison < 0
        }
        if (!movesTowardsRange) {
            withLogFrame {
                DebugLog.log(
                    "PullLongLegsTouchDrawProxy",
                    "checkStrength: targetSize=$targetSize, min=$minStrength, max=$maxSupportedStrength, strength=$newValue , current=$oldValue",
                    "imageSize=$imageSize"
                )
            }
        }
        return movesTowardsRange
    }

    /**
     * Only the scale factor reaches onTransform; the pivot and event times are not passed on.
     */
    override fun onScale(event: MotionEvent, scaleFactor: Float, pivotX: Float, pivotY: Float) =
        onTransform(event.downTime, event.eventTime, scaleFactor, 0f)

    // One-finger moves drag the handles through drawMove; the detector's move is TouchListener's.
    override fun onMove(e: MotionEvent, offsetX: Float, offsetY: Float) = super<TouchGestureHandler2>.onMove(e, offsetX, offsetY)

    // The handles keep their angle under a two-finger twist; direction is set by its slider.
    override fun onRotate(event: MotionEvent, degrees: Float, pivotX: Float, pivotY: Float) {}

    /**
     * Scales both controller handles by the gesture's factor and redraws.
     */
    fun onTransform(startTime: Long, currentTime: Long, scale: Float, delta: Float) {
        longLegsPosition.scaleControllers(scale)
        host.invalidate()
    }

    fun setPaused(value: Boolean) {
        paused = value
    }

    /**
     * Forwards the reported point and size to the position as its anchor.
     */
    override fun onDetectionError(exception: Throwable?, point: Point, size: Size) {
        longLegsPosition.sendAnchor(point, size)
    }

    /**
     * While a handle is held, the overlay is drawn beneath the handles.
     */
    fun drawEffect(canvas: Canvas) {
        if (targetDragging) return
        if (touchActive) {
            longLegsPosition.drawOverlay(canvas)
        }
        longLegsPosition.drawHandles(canvas)
    }

    override fun onGestureEnd() {
        setTouchMode(-1)
    }

    override fun cancel() {
        setTouchMode(-1)
    }

    fun onEffectReady() {
        effectReady = true
        host.invalidate()
    }

    /**
     * Reads the limit only once. The 20 px margin is subtracted from the reported GL maximum, and
     * a GL error leaves the value at -1.
     */
    @OptIn(UnstableApi::class)
    fun initMaxTextureSize() {
        if (maxTextureSize > 0) return
        try {
            val resultHolder = IntArray(1)
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, resultHolder, 0)
            GlUtil.checkGlError()
            maxTextureSize = resultHolder[0] - 20
        } catch (e: Exception) {
            DebugLog.log("PullLongLegsTouchDrawProxy", "initMaxTextureSize: Failed to get max texture size", e)
        }
    }

    fun onTap(x: Float, y: Float): Boolean {
        return false
    }

    /**
     * Falls back to plain host drawing until the effect is ready, a render view is attached and
     * the session is not paused.
     */
    override fun onDraw(canvas: Canvas, matrix: Matrix, image: ImageWrapper?) {
        if (!effectReady || renderView == null || paused) {
            canvas.drawColor(backgroundColor.toArgb())
            host.onDraw(canvas)
        } else drawEffect(canvas)
    }

    /**
     * Bakes any pending warp first. If that fails, the failure is logged and the last successfully
     * baked image is returned.
     */
    suspend fun getResult(): ImageWrapper? {
        try {
            applyEffect(false)
        } catch (e: Exception) {
            DebugLog.log("PullLongLegsTouchDrawProxy", "getResult: Failed to get result", e)
        }
        return currentImage
    }

    /**
     * When the pointer leaves during a handle drag, the drag ends the same way drawTransform ends
     * it.
     */
    override fun onTouchLeave(motionEvent: MotionEvent) {
        super<TouchGestureHandler2>.onTouchLeave(motionEvent)
        if (touchActive) {
            setTouchMode(-1)
            longLegsPosition.bindView(renderView)
            renderView?.requestRender()
            host.invalidate()
        }
    }

    /**
     * Resets the handle layout and rebinds it, so the preview matches the current image and
     * direction.
     */
    fun updateRenderCache() {
        longLegsPosition.reset().bindView(renderView)
        host.invalidate()
    }

    fun isToggled(): Boolean {
        return toggledState.value
    }

    fun isSized(): Boolean {
        return sizeState.value
    }

    override fun onDetach() {
        longLegsPosition.close()
    }

    fun handleTouch(event: MotionEvent) {
        // A new down time marks a new gesture; the detector starts its pointers over on that down.
        if (event.downTime != lastDownTime) {
            lastDownTime = event.downTime
        }
        renderer.handleTouch(event)
    }

    /**
     * The position is updated before the observable state, so anything reacting to the state sees
     * the new orientation already applied.
     */
    fun setToggled(toggled: Boolean) {
        longLegsPosition.setVertical(toggled)
        toggledState.value = toggled
    }

    /**
     * Returns null when either image is missing. The history is copied, so later bakes cannot
     * change an input already handed to process.
     */
    suspend fun buildOutput(): LayeredCache<*, *>? {
        val original = originalImage ?: return null
        val current = currentImage ?: return null
        val input = EffectRecord.EffectInput(
            originalWidth = original.width,
            originalHeight = original.height,
            resultWidth = current.width,
            resultHeight = current.height,
            history = effectHistory.toList()
        )
        return EffectRecord().process(input)
    }

    // Runs a log call with the logger's method offset/count pinned to the caller's values,
    // restoring the previous ones afterwards unless another caller changed them meanwhile.
    private inline fun withLogFrame(block: () -> Unit) {
        val settings = DebugLog.settings()
        val methodOffset = settings.getMethodOffset()
        val methodCount = settings.getMethodCount()
        // With logging disabled the block is not run at all, so the log calls inside it are
        // skipped entirely.
        if (!settings.isEnabled()) return
        val previousOffset: Int
        val previousCount: Int
        synchronized(settings) {
            previousOffset = settings.getMethodOffset()
            previousCount = settings.getMethodCount()
        }
        settings.setMethodOffset(methodOffset)
        settings.setMethodCount(methodCount)
        try {
            block()
        } finally {
            synchronized(settings) {
                if (settings.getMethodOffset() == methodOffset && settings.getMethodCount() == methodCount) {
                    settings.setMethodOffset(previousOffset)
                    settings.setMethodCount(previousCount)
                }
            }
        }
    }
}
