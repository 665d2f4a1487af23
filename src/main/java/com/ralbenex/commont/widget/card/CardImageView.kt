/*
 * Gives an AppCompatImageView a card background from a BackgroundHelper, an optional
 * height-to-width ratio and a drawing hook for subclasses. When corners are rounded, onDraw clips
 * to the helper's fill path, draws the image, then calls drawContent inside the same clip, so
 * subclass overlays are clipped too. The background setters route colours into the helper and let
 * through only the helper's shape drawable. onSizeChanged keeps the helper sized to the view. The
 * ratio has no layout attribute here and is set only through setDesiredAspect.
 */
package com.ralbenex.commont.widget.card

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import unnamed.BackgroundHelper
import unnamed.ViewSizeHelper

open class CardImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr),
    BackgroundHelper.DrawableCallback {
    /**
     * 背景绘制辅助类，用于管理自定义视图的背景绘制和圆角绘制等功能
     */
    private val backgroundHelper: BackgroundHelper

    /**
     * 自定义视图的高宽比
     */
    private var desiredAspect = 0f

    init {
        BackgroundHelper(context, attrs, defStyleAttr, 0).apply {
            setCallback(this@CardImageView)
            shapeDrawable.state = drawableState
        }.let {
            backgroundHelper = it
        }

    }


    /**
     * 是否显示背景
     */
    fun isShowBackground(): Boolean {
        return backgroundHelper.hasStroke()
    }

    /**
     * 是否有阴影
     */
    fun isShadowEnabled(): Boolean {
        return backgroundHelper.isShadowEnabled
    }

    /**
     * 是否显示边框
     */
    fun isStrokeEnabled(): Boolean {
        return backgroundHelper.hasShadow()
    }

    /**
     *  实现自定义内容绘制的方法，由onDraw方法调用
     */
    open fun drawContent(canvas: Canvas) {
    }

    override fun getDrawable2(): Drawable? {
        return background
    }

    override fun setDrawable(drawable: Drawable?) {
        // Uses the base setter, so this drawable bypasses the filtering in setBackground.
        super.setBackground(drawable)
    }

    /**
     * 获取当前的背景支持类
     */
    fun getBackgroundHelper(): BackgroundHelper {
        return backgroundHelper
    }

    /**
     * 获取自定义视图的高宽比
     */
    fun getDesiredAspect(): Float {
        return desiredAspect
    }

    /**
     * 设置背景的阴影高度
     */
    fun setShadow(depth: Float, offsetX: Float, offsetY: Float, shadowColor: Int) {
        backgroundHelper.setShadow(depth, offsetX, offsetY, shadowColor)
    }

    override fun onDraw(canvas: Canvas) {
        // Clipping is needed only when the corners are rounded and an image is present. The save
        // and restore pair limits the clip to the image and drawContent.
        val needRestore =
            backgroundHelper.shapeDrawable.getCornerRadius() > 0f && drawable != null
        if (needRestore) {
            canvas.save()
            canvas.clipPath(backgroundHelper.shapeDrawable.getFillPath())
        }
        super.onDraw(canvas)
        drawContent(canvas)
        if (needRestore) {
            canvas.restore()
        }
    }

    /**
     * 重写onMeasure方法，按高宽比调整测量结果
     *
     * @param widthMeasureSpec 宽度的测量规格
     * @param heightMeasureSpec 高度的测量规格
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The normal measure runs first. A size from ViewSizeHelper, which also receives maxWidth
        // and maxHeight, then replaces the measured dimension, and a null result keeps the normal
        // one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (desiredAspect > 0.0) {
            ViewSizeHelper.measure(
                this,
                desiredAspect,
                widthMeasureSpec,
                heightMeasureSpec,
                maxWidth,
                maxHeight
            )?.let {
                setMeasuredDimension(it.width, it.height)
            }
        }
    }

    /**
     * 当View的尺寸发生改变时调用此方法
     *
     * @param width 宽度
     * @param height 高度
     * @param oldWidth 旧的宽度
     * @param oldHeight 旧的高度
     */
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // Every new size is passed to the helper that owns the shape drawable whose fill path
        // onDraw clips to.
        backgroundHelper.setSize(width, height)
    }

    /**
     * 设置视图背景
     *
     * @param background 视图背景
     */
    @Suppress("SENSELESS_COMPARISON")
    override fun setBackground(background: Drawable?) {
        // The base constructor can call this before the helper is assigned.
        if (backgroundHelper == null) {
            return
        }
        // A ColorDrawable becomes the helper's corner colour instead of the view background. Only
        // the helper's own shape drawable is installed, and any other drawable, null included, is
        // ignored.
        if (background is ColorDrawable) {
            this.setBackgroundColor(background.color)

        } else if (background == backgroundHelper.shapeDrawable) {
            super.setBackground(background)
        }
    }

    /**
     * 设置视图背景颜色
     *
     * @param color 视图背景颜色
     */
    override fun setBackgroundColor(color: Int) {
        // Assumes init has run, since the helper is assigned there.
        backgroundHelper.setCornerColor(color)
    }

    /**
     * 设置视图的圆角半径
     *
     * @param radius 圆角半径
     */
    fun setCornerRadius(radius: Float) {
        backgroundHelper.setCornerRadius(radius)
    }

    /**
     * 设置自定义视图的高宽比
     *
     * @param aspect 自定义视图的高宽比
     */
    fun setDesiredAspect(aspect: Float) {
        // Takes effect at the next measure pass. Values at or below 0 turn the ratio off.
        desiredAspect = aspect
    }

    /**
     * 是否显示阴影
     *
     * @param enable 是否显示阴影
     */
    fun setShadowEnabled(enable: Boolean) {
        backgroundHelper.setShadowEnabled(enable)
    }

    /**
     * 是否显示背景
     *
     * @param enable 是否显示背景
     */
    fun setShowBackground(enable: Boolean) {
        backgroundHelper.setEnabledState(enable)
    }

    /**
     * 设置视图边框颜色
     *
     * @param strokeColor 视图边框颜色
     */
    fun setStrokeColor(@ColorInt strokeColor: Int) {
        backgroundHelper.setStrokeColor(strokeColor)
    }

    /**
     * 是否显示边框
     *
     * @param enable 是否显示边框
     */
    fun setStrokeEnabled(enable: Boolean) {
        backgroundHelper.setStrokeEnabled(enable)
    }

    /**
     * 设置视图边框宽度
     *
     * @param width 视图边框宽度
     */
    fun setStrokeWidth(width: Float) {
        backgroundHelper.setStrokeWidth(width)
    }


}
