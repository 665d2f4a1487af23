/*
 * Draws a checkable save option as a card: when checked, a white rounded card with a soft shadow
 * and a short bar under it; when unchecked, a plain background drawable. It can also show a VIP
 * tag in the top-right corner, plus a title with an optional second line of content text. Style
 * attributes read in init set the text sizes, gap and starting strings, and precompute the size of
 * the text block. onMeasure uses that size for wrap_content. onSizeChanged lays out the card
 * rectangle and drawables from the final size, then updateTextPositions places the text relative
 * to the card. showContent and setTitle redo the text metrics and request a new layout and redraw.
 */
package com.ralbenex.exporter.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.ralbenex.exporter.R
import kotlin.math.roundToInt

/**
 * Delegating Density to Density(context) lets the class call dp.toPx() and roundToPx() directly,
 * converting with the context's display density.
 */
class SaveButton2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) :
    AppCompatRadioButton(context, attrs, defStyleAttr) , Density by Density(context) {

    /**
     * The drawables start with empty bounds; their real bounds are set only in onSizeChanged, from
     * the view's final size.
     */
    private var selectBottomDrawable: Drawable? =
        ContextCompat.getDrawable(context, R.drawable.save_select_bottom)
    private var vipTagDrawable: Drawable? =
        ContextCompat.getDrawable(context, R.drawable.icon_save_vip_tag)
    private var unselectDrawable: Drawable? =
        ContextCompat.getDrawable(context, R.drawable.save_unselect_btn)
    private val titlePaint = TextPaint()
    private val shadowPaint = Paint()
    /**
     * These defaults (23px, grey) hold until init applies the content text size attribute.
     */
    private val mContentPaint by lazy {
        TextPaint().apply {
            textSize = 23f
            color = Color.parseColor("#777777")
            isAntiAlias = true
        }
    }

    private var title: String = ""
    private var content: String = ""
    /**
     * Text heights come from glyph bounds rather than font metrics, so they depend on the
     * characters present; a title without descenders measures shorter.
     */
    private var titleHeight = 0f
    private var contentTextHeight = 0f
    private var contentTextWidth = 0f
    private var titleY = 0f
    private var contentX = 0f
    private var contentY = 0f
    private var titleX = 0f
    /**
     * Extra space added to the measured height unless the spec fixes the height, on top of the
     * view's own padding.
     */
    private val verticalPadding = 30.dp.roundToPx()
    /**
     * Added to the measured width in every measure mode, after the view's own padding.
     */
    private val horizontalPadding = 5.dp.roundToPx()
    private val backgroundRect = RectF()
    private var vipFunction: Boolean = false
    /**
     * Vertical space between the title line and the content line.
     */
    private var textGap = 0f
    private var titleWidth = 0f
    /**
     * Size of the stacked text block: the height adds title height, gap and content height, and
     * the width is the wider of the two lines.
     */
    private var contentHeight = 0f
    private var contentWidth = 0f

    private val cornerRadius : Float = 11.dp.toPx()

    init {
        // Everything below, including the paint setup, runs only when an AttributeSet is given.
        attrs?.let {
            context.theme.obtainStyledAttributes(
                it,
                R.styleable.SaveButton,
                0, 0
            ).apply {
                try {
                    // The shadow has a 6dp blur and is offset 4dp downward, so it shows mostly
                    // under the white card drawn with this paint.
                    shadowPaint.setShadowLayer(6.dp.toPx(), 0f, 4.dp.toPx(), Color.parseColor("#40C6BCBC"))
                    shadowPaint.isAntiAlias = true
                    shadowPaint.color = Color.WHITE
                    // getDimension returns pixels; 28px is used when the attribute is absent.
                    titlePaint.textSize =
                        getDimension(R.styleable.SaveButton_savebutton_text_size, 28f)
                    titlePaint.color = Color.BLACK
                    titlePaint.isAntiAlias = true
                    vipFunction =
                        getBoolean(R.styleable.SaveButton_savebutton_vip, false)
                    getString(R.styleable.SaveButton_savebutton_text_content)?.apply {
                        content = this
                        updateContentBounds()
                    }
                    mContentPaint.textSize = getDimension(R.styleable.SaveButton_savebutton_text_content_size, 23f)
                    textGap = getDimension(R.styleable.SaveButton_savebutton_text_gap, 0f)
                    getString(R.styleable.SaveButton_savebutton_text)?.let {
                        title = it
                        updateTitleBounds()
                        titleWidth = titlePaint.measureText(title)
                    }
                    updateTitleBounds()
                    // This remeasures now that both text sizes are final; the content bounds
                    // measured above used the paint size from before the content size attribute
                    // was applied.
                    updateContentBounds()
                    // For example, title height 30, gap 10 and content height 20 give a block 60
                    // high.
                    contentHeight = titleHeight + textGap + contentTextHeight
                    contentWidth = if (titleWidth > contentTextWidth) {
                        titleWidth
                    } else {
                        contentTextWidth
                    }

                } finally {
                    recycle()
                }
            }

        }
    }

    /**
     * With content, the two-line block is centred vertically on the card. For example, centerY
     * 100, title 30, gap 10 and content 20 give total 60, contentY 130 and titleY 100. Without
     * content, the title baseline sits at centerY plus half the title height, so 115. contentX
     * centres the content using the current view width.
     */
    private fun updateTextPositions() {
        if (content.isNotEmpty()) {
            contentX = width / 2f - contentTextWidth / 2f
            val totalHeight = titleHeight + contentTextHeight + textGap
            val verticalMargin = (backgroundRect.centerY() + totalHeight / 2f)
            titleY = verticalMargin - contentTextHeight - textGap
            contentY = verticalMargin
        } else {
            titleY = backgroundRect.centerY() + titleHeight / 2f
        }
    }

    /**
     * titleX is not recalculated here; it keeps the value last set by setTitle or onSizeChanged.
     */
    fun showContent(contentText: String) {
        this.visibility = View.VISIBLE
        content = contentText
        updateContentBounds()
        updateTitleBounds()
        contentHeight = titleHeight + textGap + contentTextHeight
        contentWidth = maxOf(titleWidth, contentTextWidth)
        updateTextPositions()
        requestLayout()
        invalidate()
    }

    /**
     * Before the first layout, width is 0, so titleX is provisional; onSizeChanged recomputes it
     * from the real width.
     */
    fun setTitle(text: String) {
        title = text
        updateContentBounds()
        updateTitleBounds()
        titleWidth = titlePaint.measureText(title)
        titleX = width / 2f - titleWidth / 2f
        contentHeight = titleHeight + textGap + contentTextHeight
        contentWidth = maxOf(titleWidth, contentTextWidth)
        updateTextPositions()
        requestLayout()
        invalidate()
    }

    /**
     * onDraw picks colours and drawables from isChecked, so every state change needs a redraw.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    fun disableVipFunction() {
        vipFunction = false
        invalidate()
    }

    /**
     * Empty content leaves the previous height and width values unchanged.
     */
    private fun updateContentBounds() {
        if (content.isNotEmpty()) {
            val bounds = Rect()
            mContentPaint.getTextBounds(content, 0, content.length, bounds)
            contentTextHeight = bounds.height().toFloat()
            contentTextWidth = bounds.width().toFloat()
        }
    }

    private fun updateTitleBounds() {
        val tmpBound = Rect()
        // Only the height comes from the bounds; the title width is taken from measureText, which
        // includes advance spacing.
        titlePaint.getTextBounds(title, 0, title.length, tmpBound)
        titleHeight = tmpBound.height().toFloat()
    }

    private fun setDrawableBounds(drawable: Drawable, rect: RectF) {
        drawable.setBounds(
            rect.left.roundToInt(),
            rect.top.roundToInt(),
            rect.right.roundToInt(),
            rect.bottom.roundToInt()
        )
    }

    /**
     * The radio button's own drawing happens first. The card or background comes next, then the
     * VIP tag, and the text goes on top.
     */
    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        if (isChecked) {
            canvas.drawRoundRect(
                backgroundRect,
                cornerRadius,
                cornerRadius,
                shadowPaint
            )
            selectBottomDrawable?.draw(canvas)
            titlePaint.color = Color.BLACK
        } else {
            unselectDrawable?.draw(canvas)
            // The title colour is switched on every frame to match the checked state; the content
            // always keeps its own grey paint.
            titlePaint.color = Color.parseColor("#777777")
        }
        if (vipFunction) {
            vipTagDrawable?.draw(canvas)
        }
        if (content.isNotEmpty()) {
            canvas.drawText(title, titleX, titleY, titlePaint)
            canvas.drawText(content, contentX, contentY, mContentPaint)
        } else {
            canvas.drawText(title, titleX, titleY, titlePaint)
        }
        canvas.restore()
    }

    /**
     * AT_MOST (wrap_content) uses the text block size plus padding, capped at the given limit.
     * EXACTLY takes the spec size as it is, so an EXACTLY width of 100px reports 100. UNSPECIFIED
     * takes the spec size plus padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Whatever super measures is replaced by the setMeasuredDimension call below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val width = if (widthSpecMode == MeasureSpec.AT_MOST) {
            contentWidth.toInt()
        } else {
            widthSize
        }
        val height = if (heightSpecMode == MeasureSpec.AT_MOST) {
            contentHeight.toInt()
        } else {
            heightSize
        }
        // For example, with wrap_content width, contentWidth 120.7 truncates to 120. With no view
        // padding and horizontalPadding of 10px (5dp at density 2), the result is 130, which
        // resolveSize then caps at the spec limit.
        setMeasuredDimension(
            View.resolveSize(width + paddingStart + paddingEnd + horizontalPadding, widthMeasureSpec),
            View.resolveSize(height + paddingTop + paddingBottom + verticalPadding, heightMeasureSpec)
        )
    }

    /**
     * Unlike disableVipFunction, this setter does not call invalidate, so the tag changes only on
     * the next redraw.
     */
    var ifVIPFunction: Boolean
        get() = this.vipFunction
        set(value) {
            this.vipFunction = value
        }

    val displayContent: String
        get() = content

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The card starts 14dp from the top. `bottom` is 0 and is used as the left and right
        // inset, so the card spans the full width.
        val top = 14.dp.roundToPx()
        val bottom = 0.dp.toPx()

        // An 18dp square tag whose right edge is 11dp in from the view edge and whose top sits at
        // 8dp, overlapping the card's top edge.
        vipTagDrawable?.let {
            val vTagSize = 18.dp.roundToPx()
            val right = w - 11.dp.roundToPx()
            val topIcon = top - 6.dp.roundToPx()
            it.setBounds(
                right - vTagSize,
                topIcon,
                right,
                topIcon + vTagSize
            )
        }

        // The selection bar is one fifth of the width, centred, and fills the lowest fifteenth of
        // the height; with w 300 it spans x 120 to 180.
        val rectHalfWidth = w / 10f
        selectBottomDrawable?.setBounds(
            (w / 2f - rectHalfWidth).toInt(),
            (h / 15f * 14f).toInt(),
            (w / 2f + rectHalfWidth).toInt(),
            h
        )
        // The card bottom is 90% of the height minus 2dp; with h 200 at density 2 that is 180 − 4
        // = 176.
        backgroundRect.set(
            bottom, top.toFloat(),
            w - bottom.toFloat(),
            ((h / 10f) * 9f).toInt() - 2.dp.toPx()
        )

        // The unselected background fills the same rectangle as the card, rounded to whole pixels.
        unselectDrawable?.let { setDrawableBounds(it, backgroundRect) }

        // 计算文字位置
        titleX = w / 2f - titleWidth / 2f
        // This must follow backgroundRect.set, because the title and content baselines are
        // computed from the card's centre.
        updateTextPositions()
    }
}
