/*
 * Combines AutoFitTextView's auto-sizing with a card background drawn by a BackgroundHelper and
 * optional fixed sizes for the compound drawables. Drawable sizes come from the drawableWidth and
 * drawableHeight attributes and are applied in onMeasure before the text view measures, so the
 * resized bounds count toward the measured size. Background handling follows the other card views:
 * colours go into the helper, only the helper's shape drawable becomes the background, and size
 * changes are forwarded to it.
 */
package com.ralbenex.commont.widget.card

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import com.ralbenex.commont.R
import com.ralbenex.commont.widget.autofit.AutoFitTextView
import kotlin.math.roundToInt
import unnamed.BackgroundHelper

/**
 * 需求样式
 * */
class CardTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AutoFitTextView(context, attrs, defStyleAttr), BackgroundHelper.DrawableCallback {



    /**
     * 背景绘制辅助类，用于管理自定义视图的背景绘制和圆角绘制等功能
     */
    var _backgroundHelper: BackgroundHelper? = null

    /**
     * 背景绘制辅助类
     */
    private val cornerHelper: BackgroundHelper

    /**
     * Drawable 宽度
     * */
    private var drawableWidth = -1

    /**
     * Drawable 高度
     * */
    private var drawableHeight = -1

    init {
        BackgroundHelper(context, attrs, defStyleAttr, 0).apply {
            setCallback(this@CardTextView)
            shapeDrawable.state = drawableState
        }.let {
            // Both fields hold the same helper. The background setters use the nullable one,
            // because they can run from the base constructor before this assignment.
            _backgroundHelper = it
            cornerHelper = it
        }


        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardTextView)

            // -1 means unset. applyDrawableSize treats a value above 0 on either side as a
            // request.
            drawableWidth =
                typedArray.getDimensionPixelSize(R.styleable.CardTextView_drawableWidth, drawableWidth)
            drawableHeight =
                typedArray.getDimensionPixelSize(R.styleable.CardTextView_drawableHeight, drawableHeight)

            typedArray.recycle()
        }


    }


    override fun getDrawable2(): Drawable? {
        return background
    }

    override fun setDrawable(drawable: Drawable?) {
        super.setBackground(drawable)
    }

    /**
     * 获取当前的背景支持类
     */
    fun getBackgroundHelper(): BackgroundHelper {
        return cornerHelper
    }

    /**
     * 是否显示背景板
     */
    fun isShowBackground() = cornerHelper.hasStroke()

    /**
     * 是否显示边框
     */
    fun isStrokeEnabled() = cornerHelper.hasShadow()

    /**
     * 固定drawable大小
     * */
    fun applyDrawableSize(drawableWidth: Int, drawableHeight: Int) {
        val drawables = compoundDrawables

        var changed = false

        // With one side unset (-1), the bounds check below always differs, so resizeDrawable runs
        // on every measure. Its changed result keeps setCompoundDrawables from being called when
        // nothing moved.
        if (drawableWidth > 0 || drawableHeight > 0) {
            drawables.forEach { drawable ->
                drawable?.let {
                    if (it.bounds.width() != drawableWidth || it.bounds.height() != drawableHeight) {
                        val d = resizeDrawable(drawable, drawableWidth, drawableHeight)
                        changed = d or changed
                    }
                }
            }
        }

        if (changed) {
            // Setting the same drawables again makes the TextView pick up their new bounds.
            super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        }
    }

    /**
     * 对drawable进行缩放
     * */
    fun resizeDrawable(drawable: Drawable, width: Int, height: Int): Boolean {
        val originWidth = drawable.bounds.width()
        val originHeight = drawable.bounds.height()
        val iw = drawable.intrinsicWidth
        val ih = drawable.intrinsicHeight

        // Example: with an intrinsic size of 48 by 24 and only height 12 given, width is 12 * 48 /
        // 24 = 24, giving bounds of 24 by 12. With only width 30 given, height is 30 * 24 / 48 =
        // 15.
        if (width > 0 && height > 0)
            drawable.setBounds(0, 0, width, height)
        else if (iw > 0 && ih > 0) {
            if (width <= 0) {
                drawable.setBounds(0, 0, ((height.toFloat() * iw) / ih).roundToInt(), height)
            } else
                drawable.setBounds(0, 0, width, ((width.toFloat() * ih) / iw).roundToInt())
        }
        // True only when the bounds actually changed, which applyDrawableSize uses to decide
        // whether to set the drawables again.
        return originWidth != drawable.bounds.width() || originHeight != drawable.bounds.height()
    }

    /**
     * 设置背景的阴影高度
     */
    fun setShadow(depth: Float, offsetX: Float, offsetY: Float, @ColorInt shadowColor: Int) {
        cornerHelper.setShadow(depth, offsetX, offsetY, shadowColor)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Must come before super.onMeasure so the measured size includes the resized drawables.
        applyDrawableSize(drawableWidth, drawableHeight)

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        cornerHelper.setSize(width, height)
    }

    override fun setBackground(background: Drawable?) {
        if (background is ColorDrawable) {
            this.setBackgroundColor(background.color)
        } else if (background == _backgroundHelper?.shapeDrawable) {
            super.setBackground(background)
        }
    }

    override fun setBackgroundColor(color: Int) {
        _backgroundHelper?.setCornerColor(color)
    }

    /**
     * 设置视图的圆角半径
     *
     * @param radius 圆角半径
     */
    fun setCornerRadius(radius: Float) {
        cornerHelper.setCornerRadius(radius)
    }

    /**
     * 是否显示阴影
     */
    fun setShadowEnabled(enable: Boolean) {
        cornerHelper.setShadowEnabled(enable)
    }

    fun setStrokeColor(@ColorInt strokeColor: Int) {
        cornerHelper.setStrokeColor(strokeColor)
    }

    fun setStrokeEnabled(enable: Boolean) {
        cornerHelper.setStrokeEnabled(enable)
    }

    fun setStrokeWidth(width: Float) {
        cornerHelper.setStrokeWidth(width)
    }

}
