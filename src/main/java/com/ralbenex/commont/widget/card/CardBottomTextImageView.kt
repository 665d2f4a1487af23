/*
 * Adds a bottom band to CardImageView: an optional filled rectangle along the bottom edge and a
 * single line of text centred inside it. The base class's onDraw calls drawContent after drawing
 * the image, inside the rounded clip when one is active. drawContent paints the band first and
 * then the text on top. Text bounds are measured ahead of time by measureBottomText, which runs
 * when the text comes from attributes or from setBottomText, and drawBottomText centres the text
 * using those cached bounds. One lazily created paint is shared by both drawing steps, and each
 * step sets its own colour before drawing.
 */
package com.ralbenex.commont.widget.card

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import androidx.annotation.StringRes
import com.ralbenex.commont.R
import unnamed.DensityUtils2

class CardBottomTextImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : CardImageView(context, attrs) {

    /**
     * 底部的文字
     * */
    private var bottomText: String? = null

    /**
     * 底文字大小
     * */
    private var bottomTextSize: Float

    /**
     * 底部文字的绘制区域
     * */
    private val textBounds = Rect()

    /**
     * 底文字颜色
     * */
    private var bottomTextColor: ColorStateList? = null

    /**
     * 底部背景区域高度
     */
    private var bottomBgHeight = 0f

    /**
     * 底部背景颜色
     */
    private var bottomBgColor: ColorStateList? = null


    /**
     * 底部背景是否显示
     */
    private var showBottomBg = true

    /**
     * 底部文字是否显示
     */
    private var showBottomText = true

    /**
     * 底部区域是否显示
     */
    private var showBottom = true

    /**
     * 默认文字画笔
     * */
    private val textPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            style = Paint.Style.FILL
        }
    }

    init {
        // The default text size comes from DensityUtils2.toPixelSize for 12 and is kept when the
        // layout sets no bottom_text_size.
        bottomTextSize = DensityUtils2.toPixelSize(context, 12f)


        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.CardBottomTextImageView)

            bottomText = typedArray.getString(R.styleable.CardBottomTextImageView_bottom_text)
            bottomTextSize = typedArray.getDimension(
                R.styleable.CardBottomTextImageView_bottom_text_size, bottomTextSize
            )
            bottomTextColor =
                typedArray.getColorStateList(R.styleable.CardBottomTextImageView_bottom_text_color)

            bottomBgHeight = typedArray.getDimension(
                R.styleable.CardBottomTextImageView_bottom_bg_height, bottomBgHeight
            )

            bottomBgColor =
                typedArray.getColorStateList(R.styleable.CardBottomTextImageView_bottom_bg_color)

            measureBottomText()
            typedArray.recycle()
        }
    }

    override fun drawContent(canvas: Canvas) {
        // showBottom hides the band and the text together, whatever showBottomBg and
        // showBottomText say.
        if (!showBottom) {
            return
        }
        drawBottomBg(canvas)
        drawBottomText(canvas)
    }

    fun getBottomText(): String? {
        return bottomText
    }

    /**
     * 绘制底部背景区域
     */
    fun drawBottomBg(canvas: Canvas) {
        if (!showBottomBg || bottomBgHeight <= 0f) return
        // A missing colour list skips the band. A list with no entry for the current state falls
        // back to white.
        val color = bottomBgColor?.getColorForState(
            drawableState, Color.WHITE
        ) ?: return

        textPaint.color = color
        canvas.drawRect(
            0f, height - bottomBgHeight, width.toFloat(), height.toFloat(), textPaint
        )
    }

    /**
     * 绘制底部文字名称
     * @see measureBottomText 测量文字大小区域
     *
     */
    fun drawBottomText(canvas: Canvas) {

        if (!showBottomText) {
            return
        }
        val textValue = bottomText ?: return
        val color = bottomTextColor?.getColorForState(
            drawableState, Color.BLACK
        ) ?: Color.BLACK

        textPaint.apply {
            textSize = bottomTextSize
            this.color = color
        }
        // Centring uses the cached bounds. With width 200, bounds left 1 and bounds width 60, x =
        // 100 - 30 - 1 = 69. With height 300, band 40, bounds top -20 and bounds height 24, the
        // baseline is 300 - 20 - 12 + 20 = 288, which puts the glyph box at 268..292 around the
        // band centre 280.
        canvas.drawText(
            textValue.toString(),
            (width / 2f) - (textBounds.width() / 2) - textBounds.left,
            height - (bottomBgHeight / 2) - (textBounds.height() / 2) - textBounds.top,
            textPaint
        )
    }

    /**
     * see [showBottomBg]
     * */
    fun isShowBottomBg(): Boolean {
        return showBottomBg
    }

    /**
     * see [showBottom]
     * */
    fun isShowBottom(): Boolean {
        return showBottom
    }

    /**
     * see [showBottomText]
     * */
    fun isShowBottomText(): Boolean {
        return showBottomText
    }

    /**
     * 测量显示文字的区域大小
     */
    fun measureBottomText() {
        if (null == bottomText) {
            return
        }
        textPaint.textSize = bottomTextSize
        // Uses the same size that drawBottomText applies, since textBounds is refreshed only here.
        textPaint.getTextBounds(bottomText, 0, bottomText!!.length, textBounds)
    }

    /**
     * see [bottomText]
     * */
    fun setBottomText(@StringRes textId: Int) {
        // A resource id of 0 clears the text.
        if (textId != 0) {
            setBottomText(context.getString(textId))
        } else {
            setBottomText(null)
        }
    }

    /**
     * 设置文字时刷新界面
     * */
    fun setBottomText(text: String?) {
        this.bottomText = text

        measureBottomText()
        invalidate()
    }

    fun setBottomTextColor(colorStateList: ColorStateList) {
        this.bottomTextColor = colorStateList
        invalidate()
    }

    /**
     * 设置是否显示显示区域 影响 [setShowBottomBg] && [setShowBottomText]
     */
    fun setShowBottom(show: Boolean) {
        // The flag is read only at draw time, so the change shows on the next redraw.
        showBottom = show
    }

    /**
     * 设置背景是否显示
     */
    fun setShowBottomBg(show: Boolean) {
        showBottomBg = show
    }

    /**
     * 设置底部文字显示/隐藏
     */
    fun setShowBottomText(show: Boolean) {
        showBottomText = show
    }
}
