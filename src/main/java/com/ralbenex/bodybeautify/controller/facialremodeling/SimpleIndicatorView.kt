/*
 * A horizontal segmented selector View that draws text labels with Compose drawing APIs on a
 * platform canvas and slides a highlight pill between them. Labels come from up to six XML
 * attributes. onMeasure measures every label in both styles, sizes the view from the normal
 * layouts and places indicatorBounds for the committed selection. Taps and setSelectedIndex go
 * through animateToIndex, whose ValueAnimator lerps indicatorBounds frame by frame. When the
 * animation ends, the private setSelectedIndex commits the index and notifies the listener, while
 * drawContent switches text colour exactly at the moving pill's edges.
 */
package com.ralbenex.bodybeautify.controller.facialremodeling

import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.lerp
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.CanvasHolder
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.body.R
import kotlin.math.max
import kotlin.math.roundToInt
import unnamed.CachedOutlineShape

class SimpleIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The holder and draw scope are created on the first onDraw and then reused on every frame, so
     * drawing does not allocate them again.
     */
    private val canvasHolderLazy = lazy { CanvasHolder() }
    private val canvasDrawScopeLazy = lazy { CanvasDrawScope() }
    /**
     * This relies on the ordinal of Ltr matching the platform's LTR value. Any other configuration
     * value is treated as RTL, and the same test is repeated in onConfigurationChanged.
     */
    private var layoutDirection: LayoutDirection =
        if (resources.configuration.layoutDirection == LayoutDirection.Ltr.ordinal) {
            LayoutDirection.Ltr
        } else {
            LayoutDirection.Rtl
        }
    /**
     * Used for every dp/sp-to-pixel conversion and by the TextMeasurer. It is rebuilt in
     * onConfigurationChanged, so cached pixel values must be rebuilt with it.
     */
    private var density: Density = Density(context)

    /**
     * Set only in onSizeChanged and used as the draw scope size. While it is Size.Zero, the
     * padding check in onDraw fails and nothing is drawn.
     */
    private var viewSize: Size = Size.Zero

    /**
     * The shape of the indicator background.
     */
    private var backgroundShape: CachedOutlineShape = CachedOutlineShape(RoundedCornerShape(50))

    /**
     * Border stroke for indicator background.
     */
    private var borderStroke = BorderStroke(1.dp, Color(0x1A000000))

    /**
     * Background color of the indicator.
     */
    private var backgroundColor: Color = Color.White

    /**
     * The shape of the selected indicator.
     */
    private var backgroundShapeForIndicator: CachedOutlineShape = CachedOutlineShape(RoundedCornerShape(50))
    /**
     * Background color of the selected indicator.
     */
    private var backgroundColorForIndicator: Color = Color(0xFF3D73FF)

    /**
     * List of label strings.
     */
    private var labels: List<String> = emptyList()

    /**
     * Text style for selected label.
     */
    private var selectedTextStyle = TextStyle(
        color = Color.White,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium
    )

    /**
     * Text style for unselected label.
     */
    private var normalTextStyle = TextStyle(
        color = Color(0xCC0F172A),
        fontSize = 11.sp
    )

    /**
     * Spacing between individual items.
     */
    private var itemSpacing = 0.dp

    /**
     * Padding around each item.
     */
    private var itemPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp)

    /**
     * Padding of the entire indicator view.
     */
    private var containerPadding = PaddingValues(3.dp)

    /**
     * Callback triggered when selected index changes.
     */
    private var indexChangedListener: OnIndexChangedListener? = null

    /**
     * Measured text layouts for unselected items.
     */
    private val normalLayouts = mutableListOf<TextLayoutResult>()

    /**
     * Measured text layouts for selected items.
     */
    private val selectedLayouts = mutableListOf<TextLayoutResult>()

    /**
     * Index of the currently selected item.
     */
    private var selectedIndex = 0

    /**
     * 是否处于正在进行的动画过程中。
     */
    private var animating = false


    /**
     * 记录上一个选中item。
     */
    private var previousIndex = 0

    /**
     * 动画目标的item。
     */
    private var targetIndex = 0


    /**
     * Fraction updated from the animator's update callback.
     */
    private var animatedFraction = 0f

    /**
     * Measurer for computing text layout.
     */
    private var textMeasurer: TextMeasurer? = null

    /**
     * Animator for the indicator movement.
     */
    private var animator: ValueAnimator? = null

    /**
     * True while a running animation is cancelled to start a new one.
     */
    private var restarting = false




    /**
     * 选中指示器的绘制范围。
     */
    private var indicatorBounds = Rect.Zero
    /**
     * This is the border stroke in pixels, used for the outer background outline. It depends on
     * density, so localConfigurationChanged rebuilds it.
     */
    private var indicatorStroke = Stroke(width = with(density) { borderStroke.width.toPx() })

    init {

        // The order of these ids is the order of the labels, which caps the view at six items.
        val siv_indicator_text_ids = arrayListOf(
            R.styleable.SimpleIndicatorView_siv_indicator_text_one,
            R.styleable.SimpleIndicatorView_siv_indicator_text_two,
            R.styleable.SimpleIndicatorView_siv_indicator_text_three,
            R.styleable.SimpleIndicatorView_siv_indicator_text_four,
            R.styleable.SimpleIndicatorView_siv_indicator_text_five,
            R.styleable.SimpleIndicatorView_siv_indicator_text_six,
        )
        // 根据xml设置参数。
        context.obtainStyledAttributes(
            attrs,
            R.styleable.SimpleIndicatorView,
            0,
            0
        ).also { typedArray ->
            labels = buildList {
                // 遇到第一个空的文字就停止读取。
                for (id in siv_indicator_text_ids) {
                    // typedArray.getString returns null for an attribute that is not set, and the
                    // isNullOrBlank check below treats that the same as a blank one.
                    val text: String? = typedArray.getString(id)
                    if (text.isNullOrBlank()) {
                        // Reading stops at the first gap, so later attributes are ignored. For
                        // example, if one, two and four are set, the labels are just [one, two].
                        break
                    }
                    add(text)
                }
            }

        }.recycle()

        // Placeholder labels give the layout preview something to measure and draw when no text
        // attributes are set.
        if (labels.isEmpty() && isInEditMode) {
            labels = listOf("选项一", "选项二", "选项三")
        }
    }


    /**
     * Holds the index a tap asked for until the animation commits it. The private setSelectedIndex
     * compares against it to decide whether to report fromTouch.
     */
    private var selectedIndexTemp = NULL_INDEX

    /**
     * This commits the index and fires the listener only when the value actually changes.
     * fromTouch is true only if animateToIndex recorded this same index with reportToShell set.
     */
    private fun setSelectedIndex(value: Int) {
        if (selectedIndex != value) {
            selectedIndex = value
            indexChangedListener?.onIndexChanged(this, value, selectedIndexTemp == value)
            selectedIndexTemp = NULL_INDEX
            invalidate()
        }
    }

    /**
     * Out-of-range indices are ignored, and so is the current index when nothing is animating.
     * When animation is off, or the view is hidden or detached, end() jumps to the final rect and
     * fires onAnimationEnd at once, which commits the selection.
     */
    fun setSelectedIndex(index: Int, animation: Boolean = true) {
        if (index < 0 || index >= labels.size || (selectedIndex == index && !animating)) return
        animateToIndex(index, false)
        // In case animation is disabled, finish the animator immediately.
        if (!animation || visibility != View.VISIBLE || !isAttachedToWindow) {
            animator?.end()
        }
    }

    /**
     * reportToShell marks a request that came from a tap. selectedIndexTemp is assigned before the
     * range check, so even a rejected value overwrites any earlier pending tap.
     */
    private fun animateToIndex(value: Int, reportToShell: Boolean) {
        selectedIndexTemp = if (reportToShell) value else NULL_INDEX
        if (value < 0 || value >= labels.size) return

        val animator = getAnimator()

        // If an animation is already heading to this index, it is resumed in case ACTION_DOWN
        // paused it. It is not restarted.
        if (animating && targetIndex == value) {
            if (animator.isPaused) {
                animator.resume()
            }
        } else {
            // cancel() calls onAnimationCancel and then onAnimationEnd on the spot. restarting
            // makes onAnimationEnd return early so the old target is not committed.
            if (animator.isRunning) {
                restarting = true
                animator.cancel()
                restarting = false
            }

            // The new run starts from the current indicatorBounds, which may be mid-flight, so
            // redirecting an animation moves the pill on without a jump.
            previousIndex = selectedIndex
            targetIndex = value

            animatedFraction = 0F
            animating = true

            // 把动画交由ValueAnimator控制，然后在AnimatorUpdateListener中通知invalidate刷新画面。
            animator.setValues(
                PropertyValuesHolder.ofObject(
                    "indicatorRect",
                    rectEvaluatorLazy.value,
                    indicatorBounds,
                    computeIndicatorRect(value)
                )
            )
            // From here on, the update listeners move indicatorBounds and onAnimationEnd commits
            // targetIndex.
            animator.start()
        }
    }

    /**
     * The animator and its listeners are built once and cached in the field, so each later
     * animation only calls setValues and start on the same instance.
     */
    private fun getAnimator(): ValueAnimator {
        return animator ?: run {
            ValueAnimator().also {
                it.duration = ANIMATION_DURATION_MILLIS.toLong()
                it.addUpdateListener { animator ->
                    animatedFraction = animator.animatedFraction
                    this@SimpleIndicatorView.invalidate()

                }
                it.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}

                    // This clears animating so drawContent uses the static path. When cancel()
                    // comes from a restart, animateToIndex sets the flag again right after.
                    override fun onAnimationCancel(animation: Animator) {
                        animating = false
                    }

                    // This is the only place a new selection is committed. The final rect is
                    // recomputed from the current layouts rather than taken from the animator, so
                    // a remeasure during the animation is picked up.
                    override fun onAnimationEnd(animation: Animator) {
                        if (restarting) return
                        animating = false
                        setSelectedIndex(targetIndex)
                        animatedFraction = 0f
                        val newRect = computeIndicatorRect(targetIndex)
                        indicatorBounds = newRect
                        this@SimpleIndicatorView.invalidate()
                    }
                })
                // The animated value is the evaluator's lerped Rect between the start and end
                // rects passed to setValues. A value that is not a Rect is skipped.
                it.addUpdateListener { animator ->
                    // 在更新回调里更新indicatorBounds，然后invalidate通知view绘制。
                    val newRect = animator.animatedValue as? Rect
                    if (newRect != null) {
                        indicatorBounds = newRect
                        this@SimpleIndicatorView.invalidate()
                    }
                }
            }
        }.also {
            animator = it
        }
    }

    /**
     * 绘制背景、指示器和文字。
     */
    fun drawContent(drawScope: DrawScope) {
        // The background and border fill the whole area the caller passes in, before any container
        // padding is applied.
        with(drawScope) {
            val outline = backgroundShape.createOutline(size, layoutDirection, this)
            drawOutline(outline, color = backgroundColor, style = Fill)

            // 绘制边框。
            if ((indicatorStroke.width) > 0) {
                drawOutline(outline, brush = borderStroke.brush, style = indicatorStroke)
            }

            val startPadding = containerPadding.calculateLeftPadding(layoutDirection).toPx()
            val topPadding = containerPadding.calculateTopPadding().toPx()
            val endPadding = containerPadding.calculateRightPadding(layoutDirection).toPx()
            val bottomPadding = containerPadding.calculateBottomPadding().toPx()
            // Only the background is drawn if the content area is empty or the text layouts are
            // out of step with the labels. For example, before the first onMeasure, labels may
            // hold 3 items while normalLayouts is empty.
            if (size.width <= startPadding + endPadding ||
                size.height <= topPadding + bottomPadding ||
                normalLayouts.size != labels.size || selectedLayouts.size != labels.size
            ) {
                return
            }

            // 绘制缩进范围。
            drawContext.transform.inset(startPadding, topPadding, endPadding, bottomPadding)
            try {


                // Draw indicator.
                drawIndicator()

                // When static, the selected item is drawn with its selected layout and every other
                // item with its normal layout.
                if (!animating) {
                    drawTexts { i -> i == selectedIndex }
                } else {
                    // Draw texts.
                    drawTexts { _ -> false }
                    // Layer text color under indicator.
                    if (indicatorBounds.isEmpty) return
                    // The layer is clipped to the moving pill. The pill is drawn into it, and then
                    // the selected-style text with SrcIn, which keeps text pixels only where the
                    // pill is. The colour therefore changes exactly at the pill's edges.
                    drawContext.canvas.saveLayer(indicatorBounds, saveLayerPaintLazy.value)
                    try {
                        // Draw the indicator again since text color depends on the top layer.
                        drawIndicator()
                        // Draw the selected text.
                        drawTexts(
                            blendMode = BlendMode.SrcIn,
                            drawFilter = { centerX, _, textLayoutResult ->
                                centerX - textLayoutResult.size.width / 2f < indicatorBounds.right &&
                                        centerX + textLayoutResult.size.width / 2f > indicatorBounds.left
                            }
                        ) { true }
                    } finally {
                        drawContext.canvas.restore()
                    }
                }
            } finally {
                drawContext.transform.inset(
                    -startPadding,
                    -topPadding,
                    -endPadding,
                    -bottomPadding,
                )
            }
        }
    }

    /**
     * Draw indicator at [indicatorBounds].
     */
    private fun DrawScope.drawIndicator() {
        // Nothing is drawn before the first measure or for an invalid index, since indicatorBounds
        // is then Rect.Zero.
        if (indicatorBounds.isEmpty) return

        // The outline is built at the origin with the pill's size and then moved by translation,
        // so the cached shape only needs the size.
        val outline =
            backgroundShapeForIndicator.createOutline(
                indicatorBounds.size,
                layoutDirection,
                this,
            )
        // Move the outline to the indicator bounds.
        val dx = indicatorBounds.left
        val dy = indicatorBounds.top
        drawContext.transform.translate(dx, dy)
        try {
            drawOutline(outline, color = backgroundColorForIndicator, style = Fill)
        } finally {
            drawContext.transform.translate(-dx, -dy)
        }
    }

    /**
     * A default Paint is used for saveLayer, so the layer is composited back unchanged.
     */
    private val saveLayerPaintLazy = lazy { Paint() }

    /**
     * 重新配置后要刷新绘制。
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        // Density and direction are rebuilt first, because localConfigurationChanged and the next
        // measure read them. requestLayout then remeasures the text with the fresh TextMeasurer.
        super.onConfigurationChanged(newConfig)
        density = Density(context)
        layoutDirection =
            if (resources.configuration.layoutDirection == LayoutDirection.Ltr.ordinal) {
                LayoutDirection.Ltr
            } else {
                LayoutDirection.Rtl
            }
        localConfigurationChanged()
        requestLayout()
    }

    /**
     * The measurer captured the old density and direction, so it is dropped and getTextMeasurer
     * builds a new one on next use.
     */
    private fun localConfigurationChanged() {
        textMeasurer = null
        indicatorStroke = Stroke(width = with(density) { borderStroke.width.toPx() })
    }

    /**
     * CanvasHolder wraps the platform Canvas as a Compose canvas so CanvasDrawScope can draw into
     * it. The view's own padding is applied here, and the container padding is applied inside
     * drawContent.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val canvasHolder = canvasHolderLazy.value
        canvasHolder.drawInto(canvas) {
            val androidCanvas = this
            val canvasDrawScope = canvasDrawScopeLazy.value
            canvasDrawScope.draw(density, layoutDirection, androidCanvas, viewSize) {
                // 需要直接支持view的padding但是layout的padding不能直接兼容，这里透传
                val leftPadding = paddingLeft.toFloat()
                val topPadding = paddingTop.toFloat()
                val rightPadding = paddingRight.toFloat()
                val bottomPadding = paddingBottom.toFloat()

                // If the view's padding leaves no room, nothing is drawn at all, not even the
                // background.
                if (!(size.width <= leftPadding + rightPadding ||
                            size.height <= topPadding + bottomPadding)
                ) {
                    drawContext.transform.inset(
                        leftPadding,
                        topPadding,
                        rightPadding,
                        bottomPadding,
                    )
                    try {
                        drawContent(this)
                    } finally {
                        drawContext.transform.inset(
                            -leftPadding,
                            -topPadding,
                            -rightPadding,
                            -bottomPadding,
                        )
                    }
                }
            }
        }
    }

    /**
     * Created once and shared by every animation the animator runs.
     */
    private val rectEvaluatorLazy = lazy { RectEvaluator() }

    /**
     * Measures the labels and computes the view size from them.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        with(density) {
            normalLayouts.clear()
            selectedLayouts.clear()
            var maxHeight = 0f
            var expectedContainerWidth = 0f
            // Empty Constraints are unbounded, so each label is measured on one line at its
            // natural width.
            val measureConstraints = Constraints()
            for (i in labels.indices) {
                val normalLayout = getTextMeasurer().measure(
                    labels[i],
                    normalTextStyle,
                    softWrap = false,
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                    constraints = measureConstraints
                )
                normalLayouts.add(normalLayout)

                val selectedLayout = getTextMeasurer().measure(
                    labels[i],
                    selectedTextStyle,
                    softWrap = false,
                    maxLines = 1,
                    overflow = TextOverflow.Clip,
                    constraints = measureConstraints
                )
                selectedLayouts.add(selectedLayout)

                // Only the normal layouts determine the view size, even though the selected style
                // uses a heavier weight.
                val normalItemWidth = normalLayout.size.width.toFloat()
                val normalItemHeight = normalLayout.size.height.toFloat()
                val itemWidth = normalItemWidth +
                        calculateStartPadding(itemPadding).roundToPx() +
                        calculateEndPadding(itemPadding).roundToPx()
                val itemHeight = normalItemHeight +
                        itemPadding.calculateTopPadding().roundToPx() +
                        itemPadding.calculateBottomPadding().roundToPx()
                expectedContainerWidth += itemWidth
                maxHeight = max(maxHeight, itemHeight)
                // Spacing is added only between items, which is n - 1 times for n labels.
                if (i < labels.size - 1) {
                    expectedContainerWidth += itemSpacing.roundToPx()
                }
            }

            expectedContainerWidth +=
                (calculateStartPadding(containerPadding).roundToPx() +
                        calculateEndPadding(containerPadding).roundToPx())
            // We just treat containerPadding as the same as content padding.
            val expectedTotalHeight =
                maxHeight + (containerPadding.calculateTopPadding().roundToPx() +
                        containerPadding.calculateBottomPadding().roundToPx())
            setMeasuredDimension(
                expectedContainerWidth.roundToInt() + paddingLeft + paddingRight,
                expectedTotalHeight.roundToInt() + paddingTop + paddingBottom
            )
            // The indicator is placed at the committed selection using the fresh layouts.
            indicatorBounds = computeIndicatorRect(selectedIndex)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewSize = Size(w.toFloat(), h.toFloat())
    }

    /**
     * This always returns true, so the view receives the whole gesture. ACTION_MOVE is ignored,
     * and the touch Y position is never checked.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)

        if (event == null) return false

        when (event.actionMasked) {

            // Pressing freezes any running animation, so the pill stops under the finger until the
            // gesture ends.
            MotionEvent.ACTION_DOWN -> {
                animator?.pause()
                pressedIndex = findTouchedIndex(event)
            }

            MotionEvent.ACTION_UP -> {
                val selectedIndex = findTouchedIndex(event)
                // A release on a different item than the press, or outside every item, only
                // resumes the paused animation.
                if (pressedIndex == -1 || pressedIndex != selectedIndex) {
                    val animator = animator
                    if ((animator != null && animator.isPaused)) {
                        animator.resume()
                    }
                } else {
                    // Passing true makes the later commit report fromTouch. If the pending target
                    // is this same item, the paused animation simply resumes.
                    animateToIndex(selectedIndex, true)
                    performClick()
                }
            }

            // A cancelled gesture forgets the pressed item and lets any paused animation continue.
            MotionEvent.ACTION_CANCEL -> {
                pressedIndex = -1
                val animator = animator
                if ((animator != null && animator.isPaused)) {
                    animator.resume()
                }
            }

        }

        return true
    }

    /**
     * 点击的按下选中的。
     */
    private var pressedIndex = -1;

    /**
     * super.performClick dispatches any click listener and the accessibility click event. The
     * return value is always true.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    fun setOnIndexChangedListener(listener: OnIndexChangedListener?) {
        indexChangedListener = listener

    }


    /**
     * Returns the pill's rect in content coordinates, or Rect.Zero before measuring or for an
     * invalid index. For example, with item 0 being 30 px of text and 20 px padding on each side,
     * index 1 (40 px of text) gets left 70 and width 80. offsetY always works out to 0, so the
     * pill is top-aligned.
     */
    private fun computeIndicatorRect(index: Int): Rect {
        return with(density) {
            if (normalLayouts.isEmpty()) {
                return Rect.Zero
            }

            val layout = normalLayouts.getOrNull(index) ?: return Rect.Zero

            val itemWidth = layout.size.width.toFloat()
            val itemHeight = layout.size.height.toFloat()

            val indicatorWidth = itemWidth +
                    calculateStartPadding(itemPadding).toPx() +
                    calculateEndPadding(itemPadding).toPx()

            val indicatorHeight = itemHeight +
                    itemPadding.calculateTopPadding().toPx() +
                    itemPadding.calculateBottomPadding().toPx()

            val indicatorSize = Size(indicatorWidth, indicatorHeight)

            // Calculate previous item width
            var previousWidth = 0f
            for (i in 0 until index) {
                val previousLayout = normalLayouts.getOrNull(i)
                if (previousLayout != null) {
                    previousWidth +=
                        previousLayout.size.width.toFloat() +
                                calculateStartPadding(itemPadding).toPx() +
                                calculateEndPadding(itemPadding).toPx() +
                                itemSpacing.toPx()
                }
            }

            // Calculate the center point of the indicator
            val indicatorStart = previousWidth + calculateStartPadding(itemPadding).toPx() + itemWidth / 2
            val centerY = indicatorHeight / 2

            // Calculate the offset for the indicator
            val offsetX = indicatorStart - (indicatorWidth / 2)
            val offsetY = centerY - (indicatorHeight / 2)

            // Create and return the indicator rectangle
            Rect(
                offset = Offset(offsetX, offsetY),
                size = indicatorSize
            )
        }
    }


    /**
     * This is the left padding resolved for the current layout direction. Items run from the left
     * edge in both directions.
     */
    private fun calculateStartPadding(paddingValues: PaddingValues): Dp {
        return paddingValues.calculateLeftPadding(layoutDirection)
    }

    /**
     * This is the right padding resolved for the current direction, and it is used as the trailing
     * padding of each item.
     */
    private fun calculateEndPadding(paddingValues: PaddingValues): Dp {
        return paddingValues.calculateRightPadding(layoutDirection)
    }

    /**
     * Works in view coordinates, so the view padding and container padding are both added before
     * the first item. It returns -1 for touches outside the view, in spacing gaps, past the last
     * item, or when the layouts are missing.
     */
    private fun findTouchedIndex(event: MotionEvent): Int {
        with(density) {
            val touchX = event.x
            if (touchX < 0 || touchX > width) return -1

            var itemStartX = calculateStartPadding(containerPadding).toPx() + paddingLeft
            val containerEndPadding = calculateEndPadding(containerPadding).toPx() + paddingRight

            if (width <= containerEndPadding + itemStartX) return -1

            labels.forEachIndexed { index, _ ->
                val layout = normalLayouts.getOrNull(index) ?: return -1

                val itemWidth = layout.size.width +
                        calculateStartPadding(itemPadding).toPx() +
                        calculateEndPadding(itemPadding).toPx()

                val itemEndX = itemStartX + itemWidth

                // Both ends are inclusive. With zero spacing, a touch exactly on a shared edge
                // matches the earlier item, since the first match wins.
                if (touchX in itemStartX..itemEndX) {
                    return index
                }

                itemStartX = itemEndX + itemSpacing.toPx()
            }
        }

        return -1
    }

    /**
     * fromTouch is true only when the committed index came from a tap, not from setSelectedIndex.
     */
    interface OnIndexChangedListener {
        fun onIndexChanged(simpleIndicatorView: SimpleIndicatorView, index: Int, fromTouch: Boolean)
    }

    /**
     * Walks the items from left to right with the same widths as computeIndicatorRect, so each
     * text lines up with its pill. The x position always uses the normal layout's width, even when
     * the selected layout is drawn. drawFilter receives the item's centre and the chosen layout
     * and can skip that item.
     */
    private fun DrawScope.drawTexts(
        blendMode: BlendMode = DrawScope.DefaultBlendMode,
        drawFilter: (Float, Float, TextLayoutResult) -> Boolean = { _, _, _ -> true },
        showSelect: (Int) -> Boolean,
    ) {
        val centerY = size.height / 2
        var indicatorLeft = 0f

        val count = labels.size
        var itemCenterX: Float
        repeat(count) { i ->
            val normalItemWidth = normalLayouts[i].size.width.toFloat()
            val itemLayout = if (showSelect(i)) {
                selectedLayouts[i]
            } else {
                normalLayouts[i]
            }
            itemCenterX = indicatorLeft +
                    calculateStartPadding(itemPadding).toPx() +
                    normalItemWidth / 2
            if (drawFilter(itemCenterX, centerY, itemLayout)) {
                // Each text is centred vertically in the content height by its own layout's
                // height.
                val indicatorTop = centerY - itemLayout.size.height / 2f
                drawText(
                    itemLayout,
                    topLeft = Offset(itemCenterX - normalItemWidth / 2, indicatorTop),
                    blendMode = blendMode
                )
            }
            indicatorLeft = itemCenterX +
                    normalItemWidth / 2 +
                    calculateEndPadding(itemPadding).toPx() +
                    itemSpacing.toPx()
        }
    }

    /**
     * Linearly interpolates each edge, treating null as Rect.Zero. For example, left goes from 0
     * to 70 and reaches 35 at fraction 0.5.
     */
    private class RectEvaluator : TypeEvaluator<Rect> {

        override fun evaluate(fraction: Float, startValue: Rect?, endValue: Rect?): Rect {
            return lerp(
                start = startValue ?: Rect.Zero,
                stop = endValue ?: Rect.Zero,
                fraction = fraction
            )
        }

    }

    /**
     * Created on demand with the current density and direction, then cached until a configuration
     * change clears it.
     */
    private fun getTextMeasurer(): TextMeasurer {
        return textMeasurer ?: run {
            val resolver = createFontFamilyResolver(context)
            TextMeasurer(
                defaultFontFamilyResolver = resolver,
                defaultDensity = density,
                defaultLayoutDirection = layoutDirection
            )
        }.also {
            textMeasurer = it
        }
    }
}

// Animation duration.
private const val ANIMATION_DURATION_MILLIS = 250
/**
 * Marks that no tap-originated selection is pending.
 */
private const val NULL_INDEX = -1
