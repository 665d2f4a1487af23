/*
 * A plain View whose background is a MaterialShapeDrawable built from XML attributes: a corner
 * family and size for each corner (each falling back to an "all corners" value), plus stroke,
 * fill, elevation and shadow. The with* setters change that same drawable after construction and
 * return the view so calls can be chained. onSizeChanged keeps the drawable bounds equal to the
 * view size, and onAttachedToWindow gives it the parent's elevation for the elevation overlay.
 */
package com.ralbenex.commont.widget

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.annotation.ColorInt

import com.ralbenex.commont.R
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.MaterialShapeUtils
import com.google.android.material.shape.RelativeCornerSize
import com.google.android.material.shape.ShapeAppearanceModel

import kotlin.jvm.JvmOverloads

open class ShapeView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : View(context, attr, defStyleAttrs) {

    /**
     * This is the single drawable that init installs as the background and that every setter
     * changes.
     */
    private val shape: MaterialShapeDrawable by lazy {
        createShape()
    }

    companion object {

        @Suppress("NOTHING_TO_INLINE")
        private inline fun createShape(): MaterialShapeDrawable {
            return MaterialShapeDrawable()
        }
    }

    init {
        attr?.let {
            val typeArray = context.obtainStyledAttributes(attr, R.styleable.ShapeView, defStyleAttrs, 0)
            // Each corner's family defaults to the "all" family, which itself defaults to ROUNDED.
            val cornerFamilyAll = typeArray.getInt(R.styleable.ShapeView_shapeCornerFamilyAll, CornerFamily.ROUNDED)
            val cornerFamilyTopLeft = typeArray.getInt(R.styleable.ShapeView_shapeCornerFamilyTopLeft, cornerFamilyAll)
            val cornerFamilyTopRight = typeArray.getInt(R.styleable.ShapeView_shapeCornerFamilyTopRight, cornerFamilyAll)
            val cornerFamilyBottomRight = typeArray.getInt(R.styleable.ShapeView_shapeCornerFamilyBottomRight, cornerFamilyAll)
            val cornerFamilyBottomLeft = typeArray.getInt(R.styleable.ShapeView_shapeCornerFamilyBottomLeft, cornerFamilyAll)

            // Sizes fall back the same way, with the pill size as the last default. For example, a
            // size of 8dp for all corners and a top-left fraction of 25% make the top-left corner
            // relative and the other three absolute.
            val cornerSizeAll = resolveCornerSize(typeArray, R.styleable.ShapeView_shapeCornerSize, ShapeAppearanceModel.PILL)
            val cornerSizeTopLeft = resolveCornerSize(typeArray, R.styleable.ShapeView_shapeCornerSizeTopLeft, cornerSizeAll)
            val cornerSizeTopRight = resolveCornerSize(typeArray, R.styleable.ShapeView_shapeCornerSizeTopRight, cornerSizeAll)
            val cornerSizeBottomRight = resolveCornerSize(typeArray, R.styleable.ShapeView_shapeCornerSizeBottomRight, cornerSizeAll)
            val cornerSizeBottomLeft = resolveCornerSize(typeArray, R.styleable.ShapeView_shapeCornerSizeBottomLeft, cornerSizeAll)

            shape.shapeAppearanceModel = ShapeAppearanceModel.builder()
                    .setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft)
                    .setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight)
                    .setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight)
                    .setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft)
                    .build()

            val strokeWidth = typeArray.getDimension(R.styleable.ShapeView_shapeStrokeWidth, 0.0f)
            val strokeColor = typeArray.getColorStateList(R.styleable.ShapeView_shapeStrokeColor)
            // When the stroke attributes are absent, the width is 0 and the colour is null.
            shape.setStroke(strokeWidth, strokeColor)

            // This stays null when the attribute is absent.
            shape.fillColor = typeArray.getColorStateList(R.styleable.ShapeView_shapeFillColor)
            shape.elevation = typeArray.getDimension(R.styleable.ShapeView_shapeElevation, 0.0f)
            shape.translationZ = typeArray.getDimension(R.styleable.ShapeView_shapeTranslationZ, 0.0f)
            // When the attribute is missing, the drawable's current rotation is kept.
            shape.shadowCompatRotation = typeArray.getInt(R.styleable.ShapeView_shapeShadowRotation, shape.shadowCompatRotation)
            shape.setShadowColor(typeArray.getColor(R.styleable.ShapeView_shapeShadowColor, Color.BLACK))
            shape.setShadowCompatibilityMode(typeArray.getInt(R.styleable.ShapeView_shapeShadowMode, MaterialShapeDrawable.SHADOW_COMPAT_MODE_DEFAULT))

            // Sets up the elevation overlay from the context theme, so the fill can be tinted
            // according to elevation.
            shape.initializeElevationOverlay(context)
            typeArray.recycle()
        }
        // The shape is the background with or without attributes, so the setters below also show
        // on a view created in code.
        background = shape
    }

    /**
     * Applies one absolute size to all four corners, replacing the per-corner sizes read from XML.
     */
    fun withCornerSize(cornerSize: Float): ShapeView {
        shape.setCornerSize(cornerSize)
        return this
    }

    /**
     * A single-colour list means the fill no longer changes with view state.
     */
    fun withFillColor(@ColorInt color: Int): ShapeView {
        shape.fillColor = ColorStateList.valueOf(color)
        return this
    }

    open fun withStroke(width: Float, @ColorInt color: Int): ShapeView {
        shape.setStroke(width, color)
        return this
    }

    open fun withStrokeColor(strokeColor: ColorStateList?): ShapeView {
        shape.strokeColor = strokeColor
        return this
    }

    open fun withStrokeWidth(width: Float): ShapeView {
        shape.strokeWidth = width
        return this
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs after the view is attached, because only then does the view have a parent whose
        // elevation can be read.
        MaterialShapeUtils.setParentAbsoluteElevation(this, shape)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shape.setBounds(0, 0, w, h)
    }

    /**
     * Reads the raw value without resolving it. A dimension becomes an absolute pixel size; for
     * example, 8dp at density 2 gives 16f. A fraction becomes a relative size against a base of 1,
     * so 50% gives 0.5. A missing value or any other type returns the default.
     */
    @Suppress("SameParameterValue")
    fun resolveCornerSize(arr: TypedArray, index: Int,
                          defaultCornerSize: CornerSize): CornerSize {
        val value = arr.peekValue(index)
        return if (value != null && value.type == TypedValue.TYPE_DIMENSION) {
            AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(value.data,
                    arr.resources.displayMetrics).toFloat())
        } else if (value != null && value.type == TypedValue.TYPE_FRACTION) {
            RelativeCornerSize(value.getFraction(1.0f, 1.0f))
        } else {
            defaultCornerSize
        }
    }
}
