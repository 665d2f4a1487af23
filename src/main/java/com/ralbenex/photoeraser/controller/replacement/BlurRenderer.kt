/*
 * Abstract base for renderers that draw a path with a stroke or fill whose mask filter comes from
 * a blur cache for the requested radius. Subclasses supply the geometry, hit testing and drawing.
 * This base class creates the stroke and fill Paints on first use and keeps them in ConstantState,
 * so every renderer built on the same state reuses the same Paint objects. The configure methods
 * change the cached Paint in place, so configure just before drawing.
 */
package com.ralbenex.photoeraser.controller.replacement

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect

import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PaintCompat

import unnamed.BlurFilterCache

abstract class BlurRenderer(
		val state: ConstantState
) {
	
	abstract val bounds: Rect
	
	abstract val isEmpty: Boolean
	
	abstract fun buildOutline(generating: Path)
	
	abstract fun invalidate()
	
	abstract fun transformPath(matrix: Matrix, generating: Path)
	
	abstract fun updatePath(path: Path)
	
	abstract fun contains(x: Float, y: Float): Boolean
	
	abstract fun drawPath(canvas: Canvas, color: Int, strokeWidth: Float, blurRadius: Float, alpha: Int = 255)
	
	abstract fun drawBorder(canvas: Canvas, color: Int, strokeWidth: Float, alpha: Int = 255)
	
	// Scales the color's own alpha by alpha / 255; 0 yields a fully transparent color.
	fun withAlpha(color: Int, alpha: Int) = if (alpha == 0) 0 else if (alpha == 255) color else {
		// For example, a color alpha of 128 with alpha 128 gives 128 * 128 / 255 = 64, since
		// integer division truncates.
		val effectAlpha = Color.alpha(color) * alpha / 255
		Color.argb(effectAlpha.coerceIn(0, 255), Color.red(color), Color.green(color), Color.blue(color))
	}
	
	
	/**
	 * Created on first call and stored in state, with round caps and joins so stroke ends and
	 * corners stay smooth.
	 */
	fun getStrokePaint() = state.strokePaint ?: Paint(
			Paint.ANTI_ALIAS_FLAG
	).also {
		state.strokePaint = it
		it.style = Paint.Style.STROKE
		it.strokeCap = Paint.Cap.ROUND
		it.strokeJoin = Paint.Join.ROUND
	}
	
	fun configureStrokePaint(
			strokeWidth: Float,
			color: Int,
			blurRadius: Float,
			alpha: Int = 0xff,
			blendMode: BlendModeCompat? = null
	): Paint {
		
		return getStrokePaint().apply {
			if(this.strokeWidth != strokeWidth){
				this.strokeWidth = strokeWidth
			}
			
			val alphaColor = withAlpha(color, alpha)
			
			if(this.color != alphaColor){
				this.color = alphaColor
			}
			
			// The filter is reassigned only when the cache returns one that is not equal to the
			// current filter.
			val alphaMaskFilter = state.blurMaskFilterFactory.blurMask(blurRadius)
			
			if(maskFilter != alphaMaskFilter){
				maskFilter = alphaMaskFilter
			}
			
			// The last blend mode is tracked in state instead of being read from the Paint. A
			// blend mode set on this Paint elsewhere would bypass this check.
			if(state.strokeXfermode != blendMode){
				state.strokeXfermode = blendMode
				PaintCompat.setBlendMode(this, blendMode)
			}
		}
	}

	fun getFillPaint() = state.fillPaint ?: Paint(
			Paint.ANTI_ALIAS_FLAG
	).also {
		state.fillPaint = it
		it.style = Paint.Style.FILL
	}
	
	/**
	 * The defaults give opaque white with blur radius 0.
	 */
	fun configureFillPaint(
			color: Int = 0xffffffff.toInt(),
			radius: Float = 0f,
			alpha: Int = 0xff,
			blendMode: BlendModeCompat? = null
	): Paint {
		
		return getFillPaint().apply {
			val alphaColor = withAlpha(color, alpha)
			if(this.color != alphaColor){
				this.color = alphaColor
			}
			
			val alphaMaskFilter = state.blurMaskFilterFactory.blurMask(radius)
			
			if(maskFilter != alphaMaskFilter){
				maskFilter = alphaMaskFilter
			}
			
			if(state.fillXfermode != blendMode){
				state.fillXfermode = blendMode
				PaintCompat.setBlendMode(this, blendMode)
			}
		}
	}
	
	data class ConstantState(
			val blurMaskFilterFactory: BlurFilterCache = BlurFilterCache(),
			var strokePaint: Paint? = null,
			var strokeXfermode: BlendModeCompat? = null,
			var fillPaint: Paint? = null,
			var fillXfermode: BlendModeCompat? = null
	)
}
