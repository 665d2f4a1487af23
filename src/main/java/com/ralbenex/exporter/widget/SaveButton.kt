/*
 * Radio button that paints its own face: a checked or unchecked background, plus a shadow and
 * bottom bar when checked, an optional VIP badge at the top right, and a centred label with an
 * optional smaller grey second line. onSizeChanged places the drawables and text baselines from
 * the view size. setText and setContentText redo the text layout with the current size and
 * invalidate. init reads the label, its size, the second line and the VIP flag from styled
 * attributes once, and onMeasure makes the view one and a half times the height spec size.
 */
package com.ralbenex.exporter.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import com.ralbenex.exporter.R
import unnamed.DensityUtils2

class SaveButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatRadioButton(context, attrs, defStyleAttr) {

    /**
     * Bar under a checked button; its bounds come from onSizeChanged, so it has no area before the
     * first layout.
     */
    private var selectBottomDrawable: Drawable? =
        ContextCompat.getDrawable(context, R.drawable.save_select_bottom)


    private var vipDrawable: Drawable? =
        ContextCompat.getDrawable(context, R.mipmap.save_btn_vip)


    private var checkedDrawable: Drawable? =
        ContextCompat.getDrawable(context, R.drawable.save_select_btn)


    private var uncheckedDrawable: Drawable? =
        ContextCompat.getDrawable(context, R.drawable.save_unselect_btn)


    /**
     * Font height of the label, textPaint's bottom minus top, used to stack the two lines
     * vertically.
     */
    private var textHeight = 0f
    private var textWidth = 0f


    /**
     * Left edge and baseline of the label, set so that it sits centred.
     */
    private var textX = 0f
    private var textY = 0f

    private val textPaint = TextPaint()
    private val shadowPaint = Paint()

    /**
     * Set from the savebutton_vip attribute; a later change shows on the next draw, as nothing
     * here invalidates.
     */
    var ifVIPFunction = false


    /**
     * Paint for the second line; inflating with a content attribute replaces its 28 px size with
     * the content size attribute.
     */
    private val mContentPaint: TextPaint by lazy {
        TextPaint().apply {
            textSize = 28f
            color = Color.parseColor("#777777")
            isAntiAlias = true
        }
    }

    private var contentText = ""
    private var contentTextHeight = 0f
    private var contentTextWidth = 0f
    private var contentX = 0f
    private var contentY = 0f

    /**
     * Label drawn by onDraw, kept apart from the text the TextView itself holds.
     */
    private var text = ""
    /**
     * Area of the checked shadow, matching the bounds of the background drawables.
     */
    private var backgroundRect = RectF()

    init {
        // Without attributes the label and second line stay empty, and textHeight stays 0 until
        // setText or setContentText measures it.
        if (attrs != null) {
            val styledAttrs: TypedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.SaveButton,
                0,
                0
            )

            try {
                shadowPaint.setShadowLayer(
                    20f, 0f, 10f, Color.parseColor("#40C6BCBC")
                )

                textPaint.apply {
                    // getDimension returns pixels, and the 28f fallback is taken as pixels too.
                    textSize =
                        styledAttrs.getDimension(R.styleable.SaveButton_savebutton_text_size, 28f)
                    color = Color.BLACK
                    isAntiAlias = true
                }

                val fontMetrics = textPaint.fontMetrics
                // Measured before any label is read, so textHeight is set even when no text
                // attribute is given.
                textHeight = fontMetrics.bottom - fontMetrics.top

                ifVIPFunction = styledAttrs.getBoolean(R.styleable.SaveButton_savebutton_vip, false)

                styledAttrs.getString(R.styleable.SaveButton_savebutton_text_content)?.let {
                    contentText = it

                    mContentPaint.textSize = styledAttrs.getDimension(
                        R.styleable.SaveButton_savebutton_text_content_size, 28f
                    )
                    updateContentTextSize()
                }

                styledAttrs.getString(R.styleable.SaveButton_savebutton_text)?.let {
                    text = it
                    updateTextHeight()
                    textWidth = textPaint.measureText(text)
                }

            } finally {
                // recycle runs in finally, so the TypedArray is freed even when reading an
                // attribute throws.
                styledAttrs.recycle()
            }
        }
    }


    /**
     * Measures the second line with mContentPaint; for empty content the previous measures stay as
     * they were.
     */
    private fun updateContentTextSize() {
        if (contentText.isNotEmpty()) {
            val fontMetrics = mContentPaint.fontMetrics
            contentTextHeight = fontMetrics.bottom - fontMetrics.top
            contentTextWidth = mContentPaint.measureText(contentText)
        }
    }

    private fun updateTextHeight() {
        val fontMetrics = textPaint.fontMetrics
        if (contentText.isNotEmpty()) {
            textHeight = fontMetrics.bottom - fontMetrics.top
            return
        }
        textHeight = fontMetrics.bottom - fontMetrics.top
    }


    /**
     * Also makes the button visible; before the first layout width and height are 0, and
     * onSizeChanged later redoes this placement with the real size.
     */
    fun setContentText(content: String) {
        visibility = View.VISIBLE
        contentText = content
        updateContentTextSize()
        updateTextHeight()
        if (contentText.isNotEmpty()) {
            contentX = width / 2f - contentTextWidth / 2f
            // With h=100, textHeight=30 and contentTextHeight=20, the lines form a 50 px block
            // centred on 50: label baseline 55, second-line baseline 75. A label alone sits at
            // 50+15=65.
            textY = height / 2f + (textHeight + contentTextHeight) / 2f - contentTextHeight
            contentY = height / 2f + (textHeight + contentTextHeight) / 2f
        } else {
            textY = height / 2f + textHeight / 2f
        }
        invalidate()
    }

    /**
     * Takes a String, so it is an overload beside TextView's setText; it measures the label so it
     * can be centred.
     */
    fun setText(str: String) {
        text = str
        updateContentTextSize()
        updateTextHeight()
        textWidth = textPaint.measureText(text)
        if (text.isNotEmpty()) {
            // Only the label's x is recentred here; the second line keeps the contentX from its
            // last layout.
            textX = width / 2f - textWidth / 2f
            textY = height / 2f + (textHeight + contentTextHeight) / 2f - contentTextHeight
            contentY = height / 2f + (textHeight + contentTextHeight) / 2f
        } else {
            textY = height / 2f + textHeight / 2f
        }
        invalidate()
    }

    /**
     * Redraws on every state change, so toggling checked swaps the background and the label
     * colour.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The radio button draws itself first, and everything below is painted over it.
        super.onDraw(canvas)

        canvas.save()
        if (isChecked) {
            // Shadow, bottom bar and checked background appear only when checked; unchecked gets
            // its own background and a grey label.
            canvas.drawRoundRect(
                backgroundRect, 50f, 50f, shadowPaint
            )

            selectBottomDrawable?.draw(canvas)
            //  背景
            checkedDrawable?.draw(canvas)
            // 字体
            textPaint.color = Color.BLACK
        } else {
            uncheckedDrawable?.draw(canvas)
            textPaint.color = Color.parseColor("#777777")
        }

        // tips
        if (ifVIPFunction) {
            vipDrawable?.draw(canvas)
        }

        // The label is drawn in both branches, the second line only when it has text.
        if (contentText.isNotEmpty()) {
            canvas.drawText(text, textX, textY, textPaint)
            canvas.drawText(contentText, contentX, contentY, mContentPaint)
        } else {
            canvas.drawText(text, textX, textY, textPaint)
        }
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Height is 1.5 times the spec size whatever the spec mode, so 80 becomes 120; width is
        // the spec size as given.
        val expectedHeight = (height * 1.5).toInt()
        setMeasuredDimension(width, expectedHeight)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Stays null only if the VIP drawable did not load; otherwise it holds the badge height
        // even when ifVIPFunction is false, so the backgrounds leave room for the badge whether or
        // not it is shown.
        var vipTopY: Int? = null

        vipDrawable?.let { vipDrawable ->
            vipTopY = vipDrawable.intrinsicHeight
            // Badge at its intrinsic size in the top-right corner, 2 dp in from the right edge.
            vipDrawable.setBounds(
                (w - vipDrawable.intrinsicWidth) - DensityUtils2.dp2px(2f), 0, w - DensityUtils2.dp2px(2f), vipTopY!!
            )
        }

        // A fifth of the width, centred, over the last fifteenth of the height; a 150x150 view
        // gives x 60 to 90 and y 140 to 150.
        selectBottomDrawable?.setBounds(
            (w / 2f - w / 10f).toInt(),
            (h / 15f * 14f).toInt(),
            (w / 2f + w / 10f).toInt(),
            h
        )

        // checked background
        val bgTop = (DensityUtils2.dp2px(2f) + (vipTopY ?: 0)).toFloat()
        // Backgrounds run from 2 dp below the badge to 2 dp above nine tenths of the height (135
        // for h=150), leaving the bottom strip to the bar.
        val bgBottom = (h / 10f * 9f).toInt()
        backgroundRect.set(0f, bgTop, w.toFloat(), bgBottom.toFloat() - DensityUtils2.dp2px(2f))
        checkedDrawable?.setBounds(
            0, vipTopY?.let { DensityUtils2.dp2px(2f) + it } ?: DensityUtils2.dp2px(2f), w, bgBottom - DensityUtils2.dp2px(2f)
        )


        // unChecked background
        uncheckedDrawable?.setBounds(
            0, vipTopY?.let { it + DensityUtils2.dp2px(2f) } ?: DensityUtils2.dp2px(2f), w, bgBottom - DensityUtils2.dp2px(2f)
        )

        // The label is recentred for the new width, and the baselines follow the same stacking as
        // setText and setContentText.
        textX = w / 2f - textWidth / 2f
        if (contentText.isNotEmpty()) {
            contentX = w / 2f - contentTextWidth / 2f
            textY = h / 2f + (textHeight + contentTextHeight) / 2f - contentTextHeight
            contentY = h / 2f + (textHeight + contentTextHeight) / 2f
        } else {
            textY = h / 2f + textHeight / 2f
        }
    }

}
