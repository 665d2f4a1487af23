/*
 * Lets the user pan and pinch-zoom an image inside a crop rectangle (bounds), then settles it back
 * with fling and snap-back animations. Touch events go through handleTouch to the gesture
 * detector, whose onMove and onScale callbacks change the shared transform matrix. On release,
 * applyScaleLimits either starts a ValueAnimator back to the nearest allowed center and scale, or
 * two FlingAnimations carry the velocity on, bouncing back off the range edges. xRange and yRange
 * are the allowed image centers; they are cached behind the dirty flag and rebuilt from the
 * transformed image corners. currentScale must match the transform's real scale, because setScale
 * scales by the ratio between them.
 */
package com.ralbenex.commont.render.crop

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.DynamicAnimation.OnAnimationUpdateListener
import androidx.dynamicanimation.animation.FlingAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange
import unnamed.BaseDrawProxy
import unnamed.ImageWrapper
import unnamed.ImageTransform2
import unnamed.Invalidatable
import unnamed.LogUtils
import unnamed.ObservableMatrix
import unnamed.Point3
import unnamed.TouchGestureDetector
import unnamed.reportException

class MoveScaleDrawProxy(context: Context, com: ImageWrapper, val view: Invalidatable) : BaseDrawProxy(com),
    TouchGestureDetector.GestureListener, OnAnimationUpdateListener,
    TypeEvaluator<Point3>, AnimatorUpdateListener {

    companion object {
        /**
         * Lowest friction handed back by the friction helpers, used in place of zero, negative or
         * NaN values, since FlingAnimation rejects friction that is not positive.
         */
        const val MIN_FRICTION = 0.01f
    }


    /**
     * Crop rectangle in view coordinates; the image is kept scaled and placed so that it covers
     * this area.
     */
    val bounds = RectF()
    /**
     * Set after any change to scale or bounds so the next read of xRange or yRange rebuilds them;
     * plain translation leaves them valid, since they depend only on image size and bounds.
     */
    var dirty = true

    private val point = PointF()

    private val paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            color = Color.RED
            strokeWidth = 8f
        }
    }

    /**
     * Allowed values for the image center X; reading it first rebuilds the range through check()
     * if dirty is set.
     */
    var xRange: ClosedFloatingPointRange<Float> = 0f..0f
        get() {
            check()
            return field
        }
        private set

    var yRange: ClosedFloatingPointRange<Float> = 0f..0f
        get() {
            check()
            return field
        }
        private set


    // 最大缩放
    private val maxScale = Float.MAX_VALUE

    /**
     * Smallest uniform scale at which the image still covers bounds; set by setTargetSize and
     * update().
     */
    var minScale = 1f

    /**
     * Last scale the code applied; setScale turns a target scale into a factor relative to this
     * value.
     */
    var currentScale = 1f

    val xFlingAnimation: FlingAnimation by lazy {
        FlingAnimation(object : FloatValueHolder() {
            override fun getValue(): Float {
                return transform.getCenterX()
            }

            // A value inside the range moves the center straight there; a value past an edge is
            // reflected back across that edge, so the fling bounces.
            override fun setValue(value: Float) {
                if (xRange.contains(value)) {
                    transform.translateBy(value - transform.getCenterX(), 0f)
                } else if (value < xRange.start) {
                    // Reflection about the start edge: with start 100 and value 80, the center is
                    // set to 120. The fling limits in startFling keep the reflected point inside
                    // the range.
                    transform.translateBy((xRange.start * 2 - value) - transform.getCenterX(), 0f)

                    // calcFrictionX returns 0.01..1, so friction ends up between 1 and 1.99 and
                    // grows with the overshoot; an overshoot of half the bounds width gives 2 -
                    // 0.25 = 1.75.
                    xFlingAnimation.setFriction(sanitizeFriction(
                            1f * (2 + (-calcFrictionX(xRange.start - value)))))
                } else {
                    transform.translateBy((xRange.endInclusive * 2 - value) - transform.getCenterX(), 0f)

                    xFlingAnimation.setFriction(sanitizeFriction(
                            1f * (2 + (-calcFrictionX(value - xRange.endInclusive)))))
                }
            }
        })
            .addUpdateListener(this)
    }
    val yFlingAnimation: FlingAnimation by lazy {
        FlingAnimation(object : FloatValueHolder() {
            override fun getValue(): Float {
                return transform.centerY
            }

            override fun setValue(value: Float) {
                if (yRange.contains(value)) {
                    transform.translateBy(0f, value - transform.centerY)
                } else if (value < yRange.start) {
                    transform.translateBy(0f, (yRange.start * 2 - value) - transform.centerY)
                    // Same bounce as on X, except the friction is squared, so 1.75 becomes about
                    // 3.06 and vertical flings slow down harder.
                    yFlingAnimation.setFriction(sanitizeFriction(
                            1f * ((2 + (-calcFrictionY(yRange.start - value)))).pow(2)))
                } else {
                    transform.translateBy(0f, (yRange.endInclusive * 2 - value) - transform.centerY)
                    yFlingAnimation.setFriction(sanitizeFriction(
                            1f * ((2 + (-calcFrictionY(value - yRange.endInclusive)))).pow(2)))
                }
            }
        }).addUpdateListener(this)
    }

    /**
     * Uses this class as the evaluator between startValue and endValue; animateTo and
     * applyScaleLimits fill in both points before they call start().
     */
    val animator by lazy {
        ValueAnimator.ofObject(this, startValue, endValue).apply {
            addUpdateListener(this@MoveScaleDrawProxy)
        }
    }


    val velocityTracker: VelocityTracker by lazy {
        VelocityTracker.obtain()
    }

    private val gestureDetector by lazy {
        TouchGestureDetector().apply {
            listener = this@MoveScaleDrawProxy
        }
    }

    val minFlingVelocity: Int
    val maxFlingVelocity: Int

    init {

        val viewConfiguration = ViewConfiguration.get(context)

        // Flings below the minimum are ignored in handleTouch; the maximum caps the velocity the
        // tracker computes.
        minFlingVelocity = viewConfiguration.scaledMinimumFlingVelocity
        maxFlingVelocity = viewConfiguration.scaledMaximumFlingVelocity
    }

    val state = ObservableMatrix()

    val transform by lazy {
        ImageTransform2(width, height, state)
    }

    override fun recycle() {
        velocityTracker.recycle()
    }

    var targetWidth = 0

    var targetHeight = 0

    /**
     * Fits the content, centered, into the target size with 10% inset on each side, then uses the
     * mapped content rectangle as the crop bounds and its scale as minScale. For a 1000x500
     * target, the fit area is 100,50 to 900,450.
     */
    fun setTargetSize(width: Int, height: Int) {
        targetWidth = width
        targetHeight = height
        transform.width = this.width
        transform.height = this.height
        val fitBounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        fitBounds.inset(fitBounds.width() * 0.1f, fitBounds.height() * 0.1f)
        val contentBounds =
            RectF(0f, 0f, this.width.toFloat(), this.height.toFloat())
        transform.matrix.setRectToRect(
            contentBounds,
            fitBounds,
            Matrix.ScaleToFit.CENTER
        )
        transform.markDirty()
        transform.ensureUpdated()
        // Writes the mapped content rectangle back into fitBounds, so bounds take the image's real
        // on-screen size rather than the inset target area.
        transform.matrix.mapRect(fitBounds, contentBounds)
        minScale = transform.getUniformScale()
        bounds.set(fitBounds)
    }

    /**
     * Recomputes minScale for new bounds and, if the image now breaks the limits, jumps straight
     * to the corrected center and scale with no animation.
     */
    private fun update() {
        markDirty()

        // The larger ratio lets the image cover both sides of the bounds; 800x400 bounds over
        // 1000x1000 content give max(0.8, 0.4) = 0.8.
        minScale = (bounds.width() / width).coerceAtLeast(
            bounds.height() / height
        )

        if (applyScaleLimits(false)) {
            translateTo(endValue.x, endValue.y)
            // applyScaleLimits has just set currentScale to the real scale, so this factor is
            // relative to the current matrix.
            setScale(endValue.z)
        }
    }

    private fun translateTo(x: Float, y: Float) {
        transform.translateBy(x - transform.getCenterX(), y - transform.centerY)
    }

    fun getRangeStart(range: ClosedFloatingPointRange<Float>): Float {
        return range.start
    }

    fun getRangeEnd(range: ClosedFloatingPointRange<Float>): Float {
        return range.endInclusive
    }

    fun getRangeLength(range: ClosedFloatingPointRange<Float>): Float {
        return getRangeEnd(range) - getRangeStart(range)
    }

    private val startValue = Point3(0f, 0f, 0f)
    private val endValue = Point3(0f, 0f, 0f)

    /**
     * Has to be paired with onAfterDraw, which restores the canvas saved here.
     */
    override fun onBeforeDraw(canvas: Canvas) {
        canvas.save()
        canvas.concat(transform.matrix)
        super.onBeforeDraw(canvas)
    }

    override fun onAfterDraw(canvas: Canvas) {
        super.onAfterDraw(canvas)
        canvas.restore()
    }

    private fun check() {
        if (dirty) {
            // corners 0 and 3 are opposite corners of the transformed image
            transform.fillCornerPoint(0, point)
            val imageLeft4Bounds = point.x
            val imageTop4Bounds = point.y
            transform.fillCornerPoint(3, point)
            val imageRight4Bounds = point.x
            val imageBottom4Bounds = point.y

            // A center between these values keeps the image over the bounds on both sides. Bounds
            // 0..100 and image width 200 give a range of 0..100; at center 0 the image spans
            // -100..100.
            var xStart4Bounds = bounds.right - (imageRight4Bounds - imageLeft4Bounds) / 2f
            var xEnd4Bounds = bounds.left + (imageRight4Bounds - imageLeft4Bounds) / 2f

            val yStart4Bounds = bounds.bottom - (imageBottom4Bounds - imageTop4Bounds) / 2f
            val yEnd4Bounds = bounds.top + (imageBottom4Bounds - imageTop4Bounds) / 2f


            // An image less than 1px narrower than the bounds collapses the range to its midpoint.
            // A larger shortfall leaves start above end, an empty range, which clampToRange and
            // the friction getters handle on their own.
            xRange = if (xStart4Bounds > xEnd4Bounds && xStart4Bounds - xEnd4Bounds < 1) {
                val center = (xStart4Bounds + xEnd4Bounds) / 2f
                center..center
            } else {
                xStart4Bounds..xEnd4Bounds
            }
            yRange = if (yStart4Bounds > yEnd4Bounds && yStart4Bounds - yEnd4Bounds < 1) {
                val center = (yStart4Bounds + yEnd4Bounds) / 2f
                center..center
            } else {
                yStart4Bounds..yEnd4Bounds
            }
            dirty = false
        }
    }

    /**
     * coerceIn throws for an empty range (start above end); the exception is reported and the
     * midpoint of the two ends is used as the center instead.
     */
    private fun clampToRange(range: ClosedFloatingPointRange<Float>, value: Float): Float {
        return try {
            return value.coerceIn(range)
        }catch (ex:Exception){
            reportException(ex)
            (getRangeEnd(range) + getRangeStart(range)) / 2
        }

    }

    /**
     * True when the transformed image's rounded width or height differs from the bounds; any NaN
     * size counts as a match.
     */
    val isBoundsMismatched: Boolean
        get() {
            transform.fillCornerPoint(0, point)
            val imageLeft4Bounds: Float = point.x
            val imageTop4Bounds: Float = point.y
            transform.fillCornerPoint(3, point)
            val imageRight4Bounds: Float = point.x
            val imageBottom4Bounds: Float = point.y
            val imageWidth = imageRight4Bounds - imageLeft4Bounds
            val imageHeight = imageBottom4Bounds - imageTop4Bounds

            val boundsWidth = bounds.width()
            val boundsHeight = bounds.height()
            if (imageWidth.isNaN() || imageHeight.isNaN() || boundsWidth.isNaN() || boundsHeight.isNaN()) {
                return false
            }

            return imageWidth.roundToInt() != boundsWidth.roundToInt() || imageHeight.roundToInt() != boundsHeight.roundToInt()
        }

    fun markDirty() {
        dirty = true
    }

    private val evaluatedValue = Point3(0f, 0f, 0f)

    /**
     * Linear interpolation of center and scale into one reused Point3, so each result is valid
     * only until the next call.
     */
    override fun evaluate(fraction: Float, startValue: Point3, endValue: Point3): Point3 {
        evaluatedValue.x = startValue.x + (endValue.x - startValue.x) * fraction
        evaluatedValue.y = startValue.y + (endValue.y - startValue.y) * fraction
        evaluatedValue.z = startValue.z + (endValue.z - startValue.z) * fraction
        return evaluatedValue
    }


    fun isAnimating(): Boolean {
        return xFlingAnimation.isRunning || yFlingAnimation.isRunning || animator.isRunning
    }

    /**
     * offsetX, offsetY and scale are deltas added to the current center and scale. The extra
     * update listener and the end listener stay attached for this one run only; both are removed
     * when it ends, just before onEnd runs.
     */
    fun animateTo(
        offsetX: Float,
        offsetY: Float,
        scale: Float,
        listener: AnimatorUpdateListener,
        onEnd:()->Unit
    ) {
        var currentScale = abs(transform.getUniformScale())

        this.currentScale = currentScale

        val currentCenterX = transform!!.getCenterX()
        val currentCenterY = transform.centerY
        startValue.set(currentCenterX, currentCenterY, currentScale)
        endValue.set(currentCenterX + offsetX, currentCenterY + offsetY, currentScale + scale)
        animator!!.addUpdateListener(listener)
        animator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeListener(this)
                animator!!.removeUpdateListener(listener)
                onEnd.invoke()
            }
        })
        animator!!.start()
    }

    /**
     * Prepares the animation back into the scale and position limits if needed.
     *
     * @return true if the scale or position was outside the limits, false otherwise
     */
    fun applyScaleLimits(animate: Boolean = true): Boolean {
        // Stores the start and target of the snap-back in startValue and endValue; with animate
        // false, the caller applies endValue itself.
        var currentScale = abs(transform.getUniformScale())
        this.currentScale = currentScale
        val currentCenterX = transform.getCenterX()
        val currentCenterY = transform.centerY
        if (currentScale > maxScale || minScale > currentScale || !xRange.contains(currentCenterX) || !yRange.contains(currentCenterY)) {
            savedMatrix.set(transform!!.matrix)
            // A scale of 0.5 with minScale 1 gives a target of 1 and a corrective factor of 2.
            val targetScale = currentScale.coerceIn(minScale, maxScale)
            val correctiveScale = targetScale / currentScale
            // The matrix is scaled for a moment to the target scale, so the ranges from check()
            // reflect the image size after the correction; this is why markDirty follows.
            transform!!.scaleAtCenter(correctiveScale, correctiveScale)
            transform.ensureUpdated()
            markDirty()
            val allowedCenterX = clampToRange(xRange, currentCenterX)
            val allowedCenterY = clampToRange(yRange, currentCenterY)
            // Puts back the matrix saved above and marks the ranges dirty again, so the animation
            // starts from the unchanged state.
            transform.matrix.set(savedMatrix)
            transform.markDirty()
            markDirty()
            startValue.set(currentCenterX, currentCenterY, currentScale)
            endValue.set(allowedCenterX, allowedCenterY, targetScale)
            if (animate) {
                animator!!.start()
            }
            return true
        }
        return false
    }

    fun finishAnimator() {
        animator.end()
    }

    val savedMatrix = Matrix()

    fun sanitizeFriction(friction: Float): Float {
        return if (friction.isNaN() || friction <= .0f) MIN_FRICTION else friction

    }

    fun setBounds(left: Float, top: Float, right: Float, bottom: Float) {
        bounds.set(left, top, right, bottom)
        update()
    }

    fun setBoundsSize(width: Int, height: Int) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        update()
    }

    fun setBoundsRect(rect: RectF) {
        bounds.set(rect)
        update()
    }

    /**
     * The factor is the target divided by currentScale; with currentScale 2 and a target of 3, the
     * matrix scales by 1.5, around the given point if both coordinates are passed.
     */
    fun setScale(scale: Float, x: Float? = null, y: Float? = null) {
        if (x != null && y != null) {
            transform.scaleAroundPoint(scale / currentScale, scale / currentScale, x, y)
        } else {
            transform.scaleAtCenter(scale / currentScale, scale / currentScale)
        }
        currentScale = scale
    }

    /**
     * A new touch stops any fling and resyncs currentScale with the matrix. Always returns true,
     * so the whole gesture is consumed.
     */
    fun handleTouch(event: MotionEvent): Boolean {
        val action = event.actionMasked
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            currentScale = abs(transform.getUniformScale())
            stopFling()
        }
        velocityTracker.addMovement(event)
        gestureDetector.handleTouch(event)
        // A fling starts only if no snap-back was needed. Velocity is in pixels per second, capped
        // at maxFlingVelocity, and either axis passing the minimum is enough.
        if (action == MotionEvent.ACTION_UP && !applyScaleLimits()) {
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
            val velocityX: Float = velocityTracker.getXVelocity()
            val velocityY: Float = velocityTracker.getYVelocity()
            if (abs(velocityX) > minFlingVelocity || abs(velocityY) > minFlingVelocity) {
                startFling(velocityX, velocityY)
            }
        }
        return true
    }

    override fun onAnimationUpdate(animation: DynamicAnimation<*>?, value: Float, velocity: Float) {
        view.invalidate()
    }

    override fun onScale(event: MotionEvent, scale: Float, centerX: Float, centerY: Float) {
        if (currentScale * scale > maxScale) {
            if (currentScale == maxScale) {
                return  // Already at max scale, no need to scale further
            }
            // Scale to the maximum limit
            setScale(maxScale, centerX, centerY)
        } else {
            // Pinch steps are damped by zoomCompensation outside the scale limits. With minScale
            // 1, currentScale 0.5 and a pinch of 0.8, the compensation is 0.25 and the new scale
            // is 0.5 + (0.4 - 0.5) * 0.25 = 0.475.
            setScale(currentScale + (scale * currentScale - currentScale) * zoomCompensation, centerX, centerY)
        }
        markDirty()
        view.invalidate()
    }


    fun refreshScale(): Float {
        currentScale = abs(transform.getUniformScale())

        return currentScale
    }

    /**
     * 1 inside the limits; outside them, the squared ratio of the limit to the current scale, so
     * zooming further out becomes ever slower.
     */
    val zoomCompensation: Float
        get() {
            val lowerScale = minScale
            val upScale = maxScale
            if (lowerScale <= currentScale && currentScale <= upScale) {
                return 1f
            }

            val ratio = if (currentScale > upScale) upScale / currentScale else currentScale / lowerScale

            return ratio.toDouble().pow(2.0).toFloat().coerceAtLeast(0f)
        }
    /**
     * Drag multiplier for X: 1 inside the range or when the range is empty, otherwise less the
     * farther the center has gone past the nearer edge.
     */
    val xFriction: Float
        get() {
            val currentX = transform.getCenterX()
            return if (!xRange.contains(currentX) && !xRange.isEmpty()) {
                calcFrictionX(
                    if (currentX < getRangeStart(xRange)) getRangeStart(
                        xRange
                    ) - currentX else currentX - getRangeEnd(
                        xRange
                    )
                )
            } else 1f
        }

    /**
     * Overshoot as a share of bounds width, capped at 1, then (1 - share) squared, floored at
     * MIN_FRICTION. With width 200 and overshoot 50, this gives 0.75 squared = 0.5625.
     */
    fun calcFrictionX(diffX: Float): Float {
        val width = bounds.width()
        if (width <= 0) return MIN_FRICTION
        val diffScale = (diffX / width).coerceAtMost(1f)

        val toReversePowCount = 2
        val result: Float =
            (1 - diffScale).toDouble().pow(toReversePowCount).toFloat()

        val resultCoerced = max(MIN_FRICTION.toDouble(), result.toDouble()).toFloat()

        if (resultCoerced.isNaN()) return MIN_FRICTION

        return resultCoerced
    }

    val yFriction: Float
        get() {
            val currentY = transform.centerY
            return if (!yRange.contains(currentY) && !yRange.isEmpty()) {
                calcFrictionY(
                    if (currentY < getRangeStart(yRange)) getRangeStart(
                        yRange
                    ) - currentY else currentY - getRangeEnd(
                        yRange
                    )
                )
            } else 1f
        }

    fun calcFrictionY(diffY: Float): Float {
        val height = bounds.height()
        if (height <= 0) return MIN_FRICTION

        val diffScale = (diffY / height).coerceAtMost(1f)
        val result: Float =
            (1 - diffScale).toDouble().pow(2).toFloat()

        val resultCoerced: Float =
            max(MIN_FRICTION.toDouble(), result.toDouble()).toFloat()

        if (resultCoerced.isNaN()) return MIN_FRICTION

        return resultCoerced
    }

    /**
     * Only translates, so the cached ranges stay valid; the frictions make dragging past an edge
     * feel elastic.
     */
    override fun onMove(event: MotionEvent, deltaX: Float, deltaY: Float) {
        transform!!.translateBy(deltaX * xFriction, deltaY * yFriction)
        view.invalidate()
    }

    override fun onRotate(
        event: MotionEvent,
        rotationDegrees: Float,
        centerX: Float,
        centerY: Float
    ) {
    }

    fun stopFling() {
        velocityTracker.clear()
        xFlingAnimation.cancel()
        yFlingAnimation.cancel()
    }

    fun cancelAnimator() {
        animator.cancel()
    }


    /**
     * Limits reach one range length past each edge, so a reflected value lands back inside the
     * range. Exceptions from FlingAnimation, such as a start value outside the limits, are logged,
     * and no fling starts.
     */
    private fun startFling(velocityX: Float, velocityY: Float) {
        try {
            xFlingAnimation
                .setStartValue(transform!!.getCenterX())
                .setMinValue(xRange.start - getRangeLength(xRange))
                .setMaxValue(xRange.endInclusive + getRangeLength(xRange))
                .setStartVelocity(velocityX)
                .setFriction(1.0f)
                .start()

            yFlingAnimation
                .setStartValue(transform!!.centerY)
                .setMinValue(yRange.start - getRangeLength(yRange))
                .setMaxValue(yRange.endInclusive + getRangeLength(yRange))
                .setStartVelocity(velocityY)
                .setFriction(1.0f)
                .start()
        } catch (ex: Exception) {
            LogUtils.logError("test_fling", ex)
        }

    }

    /**
     * Applies the interpolated center and scale from evaluate(); setScale relies on currentScale
     * set before start() in animateTo or applyScaleLimits.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        (animation.animatedValue as? Point3)?.let {
            translateTo(it.x, it.y)
            setScale(it.z)
            markDirty()
            view.invalidate()
        }
    }
}
