/*
 * Makes a ConstraintLayout act as a card whose background is drawn by a BackgroundHelper built
 * from the same attributes, with an optional height-to-width ratio applied during measurement.
 * backgroundHelper and cornerHelper refer to the same helper. The nullable one guards the
 * overridden background setters, which the base View constructor can reach before init assigns it.
 * setBackground admits only the helper's own shape drawable, and colours from ColorDrawables or
 * setBackgroundColor go to the helper rather than being shown directly. Size changes are forwarded
 * to the helper, and most public setters delegate straight to it.
 */
package com.ralbenex.commont.widget.card

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralbenex.commont.R
import unnamed.BackgroundHelper
import unnamed.ViewSizeHelper

/**
 * 卡片样式
 * */
open class CardConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), BackgroundHelper.DrawableCallback {

    /**
     * 背景绘制辅助类，用于管理卡片的背景绘制
     */
    private var backgroundHelper: BackgroundHelper? = null

    /**
     * 角落绘制辅助类，用于管理卡片的圆角和边框绘制
     */
    private val cornerHelper: BackgroundHelper

    /**
     * 自定义视图的高宽比
     */
    private var desiredAspect = 0f

    init {
        BackgroundHelper(context, attrs, defStyleAttr, defStyleRes).let {
            it.setCallback(this)
            it.shapeDrawable.state = drawableState
            backgroundHelper = it
            cornerHelper = it
        }

        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardConstraintLayout)
            // A value of 0 or below leaves onMeasure on the plain ConstraintLayout path.
            desiredAspect = typedArray.getFloat(R.styleable.CardConstraintLayout_cardDesiredAspect, 0f)
            typedArray.recycle()
        }
    }

    /**
     * 清除视图的背景
     */
    fun clearBackground() {
        // Calls the base setter directly, because this class's setBackground ignores null.
        super.setBackground(null)
    }

    /**
     * 检查是否显示背景
     */
    fun isShowBackground(): Boolean {
        return cornerHelper.hasStroke()
    }

    /**
     * 检查是否启用阴影效果
     */
    fun isShadowEnabled(): Boolean {
        return cornerHelper.isShadowEnabled
    }

    /**
     * 检查是否启用边框效果
     */
    fun isStrokeEnabled(): Boolean {
        return cornerHelper.hasShadow()
    }

    /**
     * 获取当前的背景
     */
    override fun getDrawable2(): Drawable? {
        return background
    }

    /**
     * 设置背景
     */
    override fun setDrawable(drawable: Drawable?) {
        // Goes to the base setter, so whatever comes in here is installed without the filtering in
        // setBackground.
        super.setBackground(drawable)
    }

    /**
     * 获取支持类
     */
    fun getBackgroundHelper(): BackgroundHelper {
        return cornerHelper
    }

    /**
     * 获取所需视图的高宽比。
     *
     * @return 自定义视图的高宽比
     */
    fun getDesiredAspect(): Float {
        return desiredAspect
    }

    /**
     * 应用背景
     */
    fun applyBackgroundHelper() {
        // Uses the base setter, which puts the helper's shape drawable back even if setDrawable or
        // clearBackground replaced it.
        super.setBackground(cornerHelper.shapeDrawable)
    }

    /**
     * 设置背景的阴影高度
     */
    fun setShadow(depth: Float, offsetX: Float, offsetY: Float, shadowColor: Int) {
        cornerHelper.setShadow(depth, offsetX, offsetY, shadowColor)
    }

    /**
     * 重写ViewGroup的onMeasure方法
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (desiredAspect > 0.0) {
            val widthSize = View.getDefaultSize(this.suggestedMinimumWidth, widthMeasureSpec)
            // Example: if ViewSizeHelper returns 300 by 150, the layout is measured with EXACTLY
            // 300 and EXACTLY 150. A null result falls through to the ordinary measure with the
            // original specs.
            val heightSize = View.getDefaultSize(this.suggestedMinimumHeight, heightMeasureSpec)
            setMeasuredDimension(widthSize, heightSize)
            ViewSizeHelper.measure(this, desiredAspect, widthMeasureSpec, heightMeasureSpec)?.let {
                val widthSpec =
                    MeasureSpec.makeMeasureSpec(it.width, MeasureSpec.EXACTLY)
                val heightSpec =
                    MeasureSpec.makeMeasureSpec(it.height, MeasureSpec.EXACTLY)
                super.onMeasure(widthSpec, heightSpec)
                return
            }

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * 当View的尺寸发生改变时调用此方法
     *
     * @param width 新的宽度
     * @param height 新的高度
     * @param oldWidth 旧的宽度
     * @param oldHeight 旧的高度
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Keeps the helper's size in step with the view on every size change.
        cornerHelper.setSize(width, height)
    }

    /**
     * 设置背景
     *
     * @param background 要设置的Drawable
     */
    override fun setBackground(background: Drawable?) {
        // A ColorDrawable becomes a helper corner colour instead of replacing the card shape. The
        // helper's shape drawable is installed. Anything else, null included, is ignored.
        if (background is ColorDrawable) {
            this.setBackgroundColor(background.color)
        } else if (background == backgroundHelper?.shapeDrawable) {
            super.setBackground(background)
        }

    }

    /**
     * 设置背景颜色
     *
     * @param color 要设置的颜色值
     */
    override fun setBackgroundColor(@ColorInt color: Int) {
        // Before init runs the helper is still null, so a colour applied by the base constructor
        // is dropped.
        backgroundHelper?.setCornerColor(color)
    }

    /**
     * 设置CardView的角落颜色。
     *
     * @param color 要设置的颜色
     */
    fun setCornerColorColor(color: ColorStateList) {
        cornerHelper.setCornerColors(color)
    }

    /**
     * 设置圆角的半径
     */
    fun setCornerRadius(radius: Float) {
        cornerHelper.setCornerRadius(radius)
    }

    /**
     * 设置自定义视图的所需高宽比
     *
     * @param aspect 高宽比
     */
    fun setDesiredAspect(aspect: Float) {
        // Read only in onMeasure, so a new ratio shows on the next measure pass.
        desiredAspect = aspect
    }

    /**
     * 设置阴影效果是否启用
     */
    fun setShadowEnabled(enable: Boolean) {
        cornerHelper.setShadowEnabled(enable)
    }

    /**
     * 设置视图背景是否显示
     */
    fun setShowBackground(enable: Boolean) {
        cornerHelper.setEnabledState(enable)
    }

    /**
     * 设置边框的颜色
     */
    fun setStrokeColor(@ColorInt strokeColor: Int) {
        cornerHelper.setStrokeColor(strokeColor)
    }

    /**
     * 设置是否启用边框
     *
     * @param enable 是否启用
     */
    fun setStrokeEnabled(enable: Boolean) {
        cornerHelper.setStrokeEnabled(enable)
    }

    /**
     * 设置边框的宽度
     */
    fun setStrokeWidth(width: Float) {
        cornerHelper.setStrokeWidth(width)
    }
}
