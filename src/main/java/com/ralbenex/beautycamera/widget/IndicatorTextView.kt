/*
 * Shows a horizontal row of text entries in which the selected entry sits at a fixed center point,
 * with an indicator bar beneath it, and only that entry and its two neighbours are drawn.
 * onSizeChanged fixes that center point and the indicator position, and layoutEntries chains the
 * other entries outward from the selected one using textSpacing. A tap records the touched entry
 * on ACTION_DOWN, and if the same entry is under ACTION_UP, a ValueAnimator slides the selected
 * entry the opposite way until the target reaches the center. The animator's end listener then
 * commits the target through setSelectDrawText, which snaps it to the saved center, updates
 * selectIndex and notifies the listener. An optional FunctionLock can block touch handling
 * entirely.
 */
package com.ralbenex.beautycamera.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.ralbenex.beautycamera.R

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.properties.Delegates

import unnamed.FunctionLock
import unnamed.TextPaintStyle

/**
 * 水平排列的文字选项，选中项居中显示，其下方绘制指示条
 */
class IndicatorTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Receives the new selected entry and its index in entries; it is not called for the initial
     * selection made during construction.
     */
    interface OnIndicatorChangeListener {
        fun onIndicatorChanged(view: IndicatorTextView, drawText: DrawText, index: Int)
    }

    private var listener: OnIndicatorChangeListener? = null

    /**
     * Index in entries of the selected entry; layout and drawing use it to find the neighbours.
     */
    var selectIndex = 0
        private set

    /**
     * Center point saved in onSizeChanged; each newly selected entry is snapped here, and the
     * ACTION_UP handler compares against it to detect a displaced selection.
     */
    private var selectedCenterX: Float = 0f
    private var selectedCenterY: Float = 0f

    private var functionLock: FunctionLock? = null

    /**
     * Entry picked by a touch or by setSelectPosition that is waiting to become selected; the
     * animator's end listener commits it and then clears it.
     */
    private var targetDrawText: DrawText? = null

    private val unselectStyle: TextPaintStyle by lazy { TextPaintStyle() }
    private val selectStyle: TextPaintStyle by lazy {
        TextPaintStyle()
    }
    private val indicator: DrawRectF by lazy {
        DrawRectF()
    }
    private val textPaint: TextPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG)
    }
    /**
     * Vertical gap between the text row and the indicator; textSpacing is the horizontal gap
     * between neighbouring entries.
     */
    private var padding: Float = 10f
    private var textSpacing: Float = 10f
    /**
     * Notifies only when both the old and new values are non-null and differ, so the first
     * assignment in init, where old is null, stays silent.
     */
    private var selectedDrawText: DrawText? by Delegates.observable<DrawText?>(null) { _, old, new ->
        if (old != new && new != null && old != null) {
            listener?.onIndicatorChanged(this, new, entries.indexOf(new))
        }
    }
    private var entries: Array<DrawText> = emptyArray()

    /**
     * Without attrs no entries are read and nothing is selected, so onSizeChanged, layoutEntries
     * and onDraw have nothing to place or draw.
     */
    init {
        if (attrs != null) {
            val attr = context.obtainStyledAttributes(
                attrs, R.styleable.IndicatorTextView, defStyleAttr, 0
            )
            unselectStyle.loadColor(attr, R.styleable.IndicatorTextView_itv_indicator_text_unselect_color)
            unselectStyle.loadTextSize(attr, R.styleable.IndicatorTextView_itv_indicator_text_unselect_text_size)
            unselectStyle.loadTypeface(attr, R.styleable.IndicatorTextView_itv_indicator_text_unselect_style)

            selectStyle.loadColor(attr, R.styleable.IndicatorTextView_itv_indicator_text_select_color)
            selectStyle.loadTextSize(attr, R.styleable.IndicatorTextView_itv_indicator_text_select_text_size)
            selectStyle.loadTypeface(attr, R.styleable.IndicatorTextView_itv_indicator_text_select_style)

            // color for selected item indicator drawable
            indicator.color = attr.getColor(R.styleable.IndicatorTextView_itv_indicator_color, indicator.color)
            // Sets the indicator's right and bottom edges from the width and height attributes,
            // falling back to its current width and height; onSizeChanged later moves it with
            // offsetTo, which keeps that size.
            indicator.right = attr.getDimension(R.styleable.IndicatorTextView_itv_indicator_width, indicator.width())
            indicator.bottom =
                attr.getDimension(R.styleable.IndicatorTextView_itv_indicator_height, indicator.height())

            textSpacing = attr.getDimension(R.styleable.IndicatorTextView_itv_indicator_text_spacing, textSpacing)
            padding = attr.getDimension(R.styleable.IndicatorTextView_itv_indicator_padding, padding)

            // items to display
            val textArray = attr.getTextArray(R.styleable.IndicatorTextView_itv_indicator_entries)

            // Each entry is measured under both styles up front, so switching selection only swaps
            // between the two cached bounds.
            entries = if (textArray != null) {
                Array(textArray.size) {
                    DrawText(textArray[it].toString()).apply {
                        measureBounds(textPaint, unselectStyle, selectStyle)
                    }
                }
            } else {
                emptyArray()
            }

            // The first entry starts selected; with an empty array selectedDrawText stays null.
            selectedDrawText = entries.firstOrNull()
            selectedDrawText?.isSelected = true
            attr.recycle()
        }
    }

    /**
     * Each frame moves the selected entry so its center x equals the animated value, and
     * layoutEntries drags the other entries along with it.
     */
    private val animator by lazy {
        ValueAnimator().apply {
            addUpdateListener { valueAnimator ->
                (valueAnimator.animatedValue as? Float)?.let { value ->
                    selectedDrawText?.drawRectF?.let { rect ->
                        rect.offsetTo(value - rect.width() / 2, rect.top)
                    }
                    layoutEntries()
                    invalidate()
                }
            }
            addListener(SelectAnimatorListener(this@IndicatorTextView))
        }
    }

    /**
     * Caches text bounds for both styles; drawRectF is the on-screen box, resized by
     * syncRectToBounds to the current state's bounds and then positioned with offsetTo.
     */
    class DrawText(val text: String) {
        val selectBounds = Rect()
        val unselectBounds = Rect()
        val drawRectF = RectF()

        val currentBounds: Rect
            get() = if (isSelected) selectBounds else unselectBounds

        fun syncRectToBounds() {
            drawRectF.set(currentBounds)
        }

        var isSelected = false

        /**
         * getTextBounds reports bounds relative to a drawing origin on the baseline, so
         * subtracting bounds.left and bounds.top from the box's corner gives the x origin and the
         * baseline; e.g. box top 23 with bounds.top -30 draws at baseline 53.
         */
        fun draw2(canvas: Canvas, paint: TextPaint) {
            canvas.drawText(
                text,
                drawRectF.left - currentBounds.left,
                drawRectF.top - currentBounds.top,
                paint
            )
        }

        /**
         * Taking the larger of the two heights keeps the row height the same whichever state the
         * entry is in.
         */
        fun getMaxHeight(): Int {
            return max(selectBounds.height(), unselectBounds.height())
        }

        /**
         * Leaves the paint configured with selectStyle; onDraw reapplies the style it needs before
         * drawing.
         */
        fun measureBounds(
            paint: TextPaint,
            unselectStyle: TextPaintStyle,
            selectStyle: TextPaintStyle
        ) {
            unselectStyle.applyTo(paint)
            paint.getTextBounds(text, 0, text.length, unselectBounds)

            selectStyle.applyTo(paint)
            paint.getTextBounds(text, 0, text.length, selectBounds)
        }

        override fun toString(): String {
            return "DrawText(text='$text', selectBounds=$selectBounds, unselectBounds=$unselectBounds, drawRectF=$drawRectF, isSelected=$isSelected)"
        }
    }

    /**
     * Hit boxes are the entry's box scaled by this factor about its center; a 50 px wide entry
     * accepts x up to 45 px either side of its center.
     */
    private var hitScale = 1.8f

    fun setFunctionLock(functionLock: FunctionLock) {
        this.functionLock = functionLock
    }

    fun setOnIndicatorChangeListener(listener: OnIndicatorChangeListener?) {
        this.listener = listener
    }

    /**
     * Only the selected entry and its direct neighbours are tested, matching what onDraw paints;
     * when the enlarged boxes overlap, the first match in index order wins.
     */
    fun findDrawTextAt(x: Float, y: Float): DrawText? {
        entries.forEachIndexed { index, it ->
            if (index in selectIndex - 1..selectIndex + 1 &&
                x >= it.drawRectF.centerX() - it.drawRectF.width() / 2 * hitScale &&
                x <= it.drawRectF.centerX() + it.drawRectF.width() / 2 * hitScale &&
                y >= it.drawRectF.centerY() - it.drawRectF.height() / 2 * hitScale &&
                y <= it.drawRectF.centerY() + it.drawRectF.height() / 2 * hitScale
            ) {
                return it
            }
        }
        return null
    }

    /**
     * Centers a block made of the text row, padding and indicator inside the padded area; e.g. max
     * height 40, padding 10, indicator height 4 and centerY 50 give indicatorOffset 27, an
     * indicator from 73 to 77, and a text row from 23 to 63 with the text centered at 43.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        selectedDrawText ?: return
        val centerX = (w - paddingLeft - paddingRight) / 2f + paddingLeft
        val centerY = (h - paddingTop - paddingBottom) / 2f + paddingTop

        val indicatorOffset = (selectedDrawText!!.getMaxHeight() + padding + indicator.height()) / 2f

        indicator.offsetTo(centerX - indicator.width() / 2, centerY + indicatorOffset - indicator.height())

        selectedDrawText!!.syncRectToBounds()
        selectedDrawText!!.drawRectF.offsetTo(
            centerX - selectedDrawText!!.drawRectF.width() / 2,
            centerY - indicatorOffset + selectedDrawText!!.getMaxHeight() / 2f - selectedDrawText!!.drawRectF.height() / 2
        )
        selectedCenterX = selectedDrawText!!.drawRectF.centerX()
        selectedCenterY = selectedDrawText!!.drawRectF.centerY()

        layoutEntries()
    }

    /**
     * When either dimension is not EXACTLY, it is computed from content; AT_MOST caps it at the
     * offered size and UNSPECIFIED takes the content size outright.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (entries.isEmpty()) return

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val matchWidth = widthMode == MeasureSpec.EXACTLY
        val matchHeight = heightMode == MeasureSpec.EXACTLY
        if (matchWidth && matchHeight) {
            return
        }

        var mWidth = MeasureSpec.getSize(widthMeasureSpec)
        var mHeight = MeasureSpec.getSize(heightMeasureSpec)

        if (!matchWidth) {
            // Widths come from whichever style has the larger text size.
            val currSelectTextSize = selectStyle.textSize
            val unselectTextSize = unselectStyle.textSize

            val textSizes = mutableListOf<Int>().apply {
                if (currSelectTextSize > unselectTextSize) {
                    for (item in entries) {
                        add(item.selectBounds.width())
                    }
                } else {
                    for (item in entries) {
                        add(item.unselectBounds.width())
                    }
                }
            }.sorted()

            // 取最宽的三项之和
            val length = 3
            var result = 0
            // E.g. widths 40, 50, 60, 80 sum the top three to 190, and with no padding and
            // textSpacing 10 the width becomes 210; with fewer than three entries all of them are
            // summed.
            for (index in textSizes.lastIndex downTo max(0, textSizes.size - length)) {
                result += textSizes[index]
            }

            result += paddingLeft + paddingRight + (textSpacing * 2).roundToInt()
            mWidth = if (widthMode == MeasureSpec.UNSPECIFIED) {
                result
            } else {
                min(result, mWidth)
            }
        }

        if (!matchHeight) {
            // Height is the first entry's larger measured height plus vertical padding, the
            // text-to-indicator gap and the indicator height.
            val contentHeight = entries.first().getMaxHeight() +
                (paddingTop + paddingBottom + padding + indicator.height()).roundToInt()
            mHeight = if (heightMode == MeasureSpec.UNSPECIFIED) {
                contentHeight
            } else {
                min(contentHeight, mHeight)
            }
        }
        setMeasuredDimension(mWidth, mHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The selected entry is drawn with selectStyle and its two neighbours with unselectStyle;
        // entries further away are laid out but not drawn.
        selectStyle.applyTo(textPaint)
        selectedDrawText?.draw2(canvas, textPaint)

        unselectStyle.applyTo(textPaint)
        entries.getOrNull(selectIndex - 1)?.draw2(canvas, textPaint)
        entries.getOrNull(selectIndex + 1)?.draw2(canvas, textPaint)

        indicator.draw(canvas)

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        val lock = functionLock
        // While the lock is held the event is not consumed, so the rest of the gesture does not
        // reach this view.
        if (lock != null && lock.isLocked()) return false
        val x = event.x
        val y = event.y

        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                val target = findDrawTextAt(x, y)
                // A tap counts only when ACTION_UP lands on the same entry found at ACTION_DOWN;
                // if both are null, startSelectAnimation returns early.
                if (targetDrawText == target) {
                    // 手动设置了一个目标，跳过恢复
                    startSelectAnimation()
                } else {
                    // Otherwise the gesture is dropped, and if the selected entry is away from the
                    // saved center, as a cancelled animation without a target can leave it, it is
                    // snapped back without animation.
                    targetDrawText = null
                    // 恢复到原位置
                    selectedDrawText?.let {
                        val needBackAnimation =
                            it.drawRectF.centerX() != selectedCenterX || it.drawRectF.centerY() != selectedCenterY
                        if (needBackAnimation) {
                            setSelectDrawText(it)
                        }
                    }
                }
            }

            MotionEvent.ACTION_DOWN -> {
                // Cancelling fires the animator's end listener, which commits any pending target
                // before a new one is recorded.
                cancelAnimation()
                targetDrawText = findDrawTextAt(x, y)
            }
        }
        return true
    }

    /**
     * Does nothing when there is no selection or no target, or when they are the same entry.
     */
    fun startSelectAnimation() {
        selectedDrawText ?: return
        targetDrawText ?: return

        if (selectedDrawText == targetDrawText) return

        // 选中项向反方向平移，使目标项移到中心
        val centerX = selectedDrawText!!.drawRectF.centerX()
        // Mirrors the target's center about the selected center, so moving the selected entry
        // there brings the target to the center; e.g. selected at 200 and target at 300 give endX
        // 100.
        val endX = 2f * centerX - targetDrawText!!.drawRectF.centerX()
        animator.setFloatValues(centerX, endX)
        animator.duration = 200
        animator.start()
    }

    /**
     * Places entries left of the selection from right to left and those on the right from left to
     * right, each textSpacing away from its already placed neighbour and vertically centered on
     * it; a range is empty when the selection is at that end of the array.
     */
    fun layoutEntries() {
        var preDrawText: DrawText = selectedDrawText ?: return
        for (index in selectIndex - 1 downTo 0) {
            val item = entries[index]
            item.syncRectToBounds()
            item.drawRectF.offsetTo(
                preDrawText.drawRectF.left - item.drawRectF.width() - textSpacing,
                preDrawText.drawRectF.centerY() - item.drawRectF.height() / 2,
            )
            preDrawText = item
        }

        preDrawText = selectedDrawText!!
        for (index in selectIndex + 1..entries.lastIndex) {
            val item = entries[index]
            item.syncRectToBounds()
            item.drawRectF.offsetTo(
                preDrawText.drawRectF.right + textSpacing,
                preDrawText.drawRectF.centerY() - item.drawRectF.height() / 2,
            )
            preDrawText = item
        }
    }

    /**
     * ValueAnimator calls onAnimationEnd after a cancel as well, so a cancelled slide still
     * selects its pending target.
     */
    private class SelectAnimatorListener(private val view: IndicatorTextView) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            view.targetDrawText?.let {
                view.setSelectDrawText(it)
                view.targetDrawText = null
            }
        }
    }

    fun cancelAnimation() {
        if (!animator.isRunning) return
        animator.cancel()
    }

    /**
     * Entries not in the array are ignored; assigning selectedDrawText fires the listener, and the
     * new entry is snapped to the saved center rather than animated.
     */
    private fun setSelectDrawText(drawText: DrawText) {
        val index = entries.indexOf(drawText)
        if (index < 0) return
        val xTo = selectedCenterX
        val yTo = selectedCenterY

        selectedDrawText?.isSelected = false
        selectIndex = index
        selectedDrawText = drawText
        drawText.isSelected = true
        drawText.syncRectToBounds()
        drawText.drawRectF.offsetTo(
            xTo - drawText.drawRectF.width() / 2,
            yTo - drawText.drawRectF.height() / 2,
        )
        layoutEntries()
        invalidate()
    }

    /**
     * position must be a valid index into entries, or the array access throws. A call that repeats
     * the running animation's target, or the current selection when idle, is ignored; a different
     * running animation is cancelled, which commits its own target first.
     */
    fun setSelectPosition(position: Int) {
        val drawText = entries[position]
        if (animator.isRunning) {
            if (drawText == targetDrawText) {
                return
            }
            animator.cancel()
        } else if (drawText == selectedDrawText) {
            return
        }
        targetDrawText = drawText
        startSelectAnimation()
    }

}
