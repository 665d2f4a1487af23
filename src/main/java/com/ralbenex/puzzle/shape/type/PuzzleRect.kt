/*
 * Draws and hit-tests a rounded-rectangle puzzle piece. Its outline lives in touchPath, which
 * updatePath rebuilds when the canvas size or the rotation value changes. The same path clips
 * every draw and fills the touch and grip regions. drawShape paints the shape bitmap through
 * gestureState, with optional mirroring, or a placeholder dot and icon when there is no bitmap.
 * onDrawForeground reuses drawShape at half alpha under the transform matrix, and computeBounds
 * turns fractional edges and scaled offsets into pixel bounds.
 */
package com.ralbenex.puzzle.shape.type

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Region

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp

import com.ralbenex.puzzle.PuzzleViewModel
import com.ralbenex.puzzle.render.PuzzleTouchRender
import com.ralbenex.puzzle.shape.BasePuzzleShape

import kotlin.math.roundToInt

import unnamed.RectPainter
import unnamed.ImageWrapper
import unnamed.ImageData

/**
 * 专门处理方形拼图
 */
class PuzzleRect
constructor(
	default: ImageData,
	viewModel: PuzzleViewModel,
	touchRender: PuzzleTouchRender
) : BasePuzzleShape(default, viewModel, touchRender) {

	override fun onDrawForeground(scope: DrawScope) {
		val context = scope.drawContext
		// Reading the state makes this draw observe its changes
		redrawTick.longValue
		context.canvas.nativeCanvas.apply {
			val matrix = transform.matrix
			// The saved count lets the finally block undo the concat even if drawing throws.
			val save = save()
			concat(matrix)
			try {
				// Alpha 127 draws the foreground copy of the piece at roughly half opacity.
				drawShape(scope, 127)
			} finally {
				restoreToCount(save)
			}
		}
	}


	private fun drawShape(scope: DrawScope, alpha: Int = 255) = with(scope) {
		val shapePath = touchPath
		clipPath(shapePath) {
			drawIntoCanvas { canvas: Canvas ->
				val shapeBitmap: Bitmap? = shapeConfig.bitmap
				if (shapeBitmap != null) {
					overlayPaint.alpha = alpha
					canvas.nativeCanvas.apply {
						val save = save()
						concat(gestureState)
						try {
							if (shapeConfig.flag) {
								// Mirrors about the bitmap centre, so the image flips in place
								// rather than past its left edge.
								scale(
									-1f,
									1f,
									shapeBitmap.width / 2f,
									shapeBitmap.height / 2f,
								)
							}
							// 绘制镜像
							if (shapeConfig.enabled) {
								scale(
									1f,
									-1f,
									shapeBitmap.width / 2f,
									shapeBitmap.height / 2f
								)
							}
							drawBitmap(shapeBitmap, 0f, 0f, overlayPaint)
						} finally {
							restoreToCount(save)
						}
					}
					// Resets the shared overlayPaint so later draws are not left translucent.
					overlayPaint.alpha = 255
					if (isSelected && !isDragging) {
						// Dividing by the render scale keeps the outline near 6dp on screen at any
						// zoom: scale 2 gives a 3dp canvas stroke.
						strokePaint.strokeWidth = 6.dp.toPx() / touchRender.scaleState.floatValue
						canvas.drawPath(touchPath, strokePaint)
					}
				} else {
					placeholderBitmap?.run {
						canvas.nativeCanvas.drawCircle(size.width / 2f, size.height / 2f,
							/* 中心色点 */
							14.dp.toPx(), placeholderPaint,
						)
						// 绘制占位图标
						canvas.nativeCanvas.drawBitmap(
							this,
							size.width / 2f - iconSize / 2,
							size.height / 2f - iconSize / 2,
							overlayPaint
						)
					}

					if (isSelected && !isDragging) {
						strokePaint.strokeWidth = 6.dp.toPx() / touchRender.scaleState.floatValue
						canvas.drawPath(touchPath, strokePaint)
					}
				}
				// Also outlines the piece while the touch point lies inside shapeRegion, whether
				// or not it is selected.
				touchRender.touchOffset.value?.run {
					/* 触摸点落在形状内时显示选中框 */
					if (shapeRegion.contains(x.roundToInt(), y.roundToInt()) && !isDragging) {
						strokePaint.strokeWidth = 6.dp.toPx() / touchRender.scaleState.floatValue
						canvas.drawPath(touchPath, strokePaint)
					}
				}
			}
		}
	}

	private fun updatePath(packedSize: Long) {
		// The upper 32 bits hold the width and the lower 32 bits hold the height.
		val size = Size((packedSize shr 32).toInt().toFloat(), packedSize.toInt().toFloat())
		touchPath.reset()
		touchPath.apply {
			// The corner radius is getRotation() times half the shorter side, so 0.5 on a 200 by
			// 100 size gives 25.
			val radius = getRotation() * (if (size.width >= size.height) size.height else size.width) / 2f
			addRoundRect(
				RoundRect(
					rect = Rect(
						0f, 0f, size.width, size.height
					), radius, radius
				)
			)
			close()
		}
		touchRegion.setEmpty()
		// Both regions are clipped to the size rectangle, so hit tests follow the rounded outline.
		touchRegion.setPath(
			touchPath.asAndroidPath(), Region(
				0, 0, size.width.roundToInt(), size.height.roundToInt()
			)
		)

		gripRegion.setEmpty()
		gripRegion.setPath(
			touchPath.asAndroidPath(), Region(
				0, 0, size.width.roundToInt(), size.height.roundToInt()
			)
		)
	}

	override fun onDrawContent(scope: DrawScope) {
		scope.clipPath(touchPath) {
			drawIntoCanvas { canvas: Canvas ->
				val shapeBitmap: Bitmap? = shapeConfig.bitmap
				if (shapeBitmap != null) {
					// A live snapshot is scaled to the shape bitmap's size, so the same matrix and
					// mirroring place it correctly.
					val snapshot: Bitmap? = previewBitmap
					// 有快照时缩放到形状图片的尺寸后绘制
					val image = if (snapshot != null && !snapshot.isRecycled) {
						RectPainter.resize(ImageWrapper.fromBitmap(snapshot), shapeBitmap.width, shapeBitmap.height)
					} else {
						ImageWrapper.fromBitmap(shapeBitmap)
					}
					val matrix = Matrix(gestureState)
					if (shapeConfig.flag) {
						matrix.preScale(-1f, 1f, image.width / 2f, image.height / 2f)
					}
					if (shapeConfig.enabled) {
						matrix.preScale(1f, -1f, image.width / 2f, image.height / 2f)
					}
					val paint = Paint(overlayPaint)
					image.draw(canvas.nativeCanvas, matrix, paint)
					// Clearing the preview means a snapshot is drawn for one content pass only.
					updatePreviewBitmap(null)
				}
			}
		}
	}

	override fun fitToBounds(size: Long, canvasSize: Long) {
		super.fitToBounds(size, canvasSize)
		// The outline is rebuilt from the canvas size after the base class applies the new bounds.
		updatePath(canvasSize)
	}

	override fun applyRotation(rotation: Float, pivot: Float) {
		super.applyRotation(rotation, pivot)
		// Only a redraw is requested here, since the outline does not change.
		invalidate()
	}

	override fun setRotation(rotation: Float) {
		super.setRotation(rotation)
		// The corner radius reads getRotation(), so the path and regions must be rebuilt.
		updatePath(viewSize)
		invalidate()
	}

	override fun drawForeground(scope: DrawScope) = onDrawForeground(scope)

	override fun draw(scope: DrawScope) {
		// Nothing is drawn while the piece is being dragged.
		if (isDragging) {
			return
		}
		drawShape(scope)
	}

	/**
	 * 计算绘制区域的边界
	 */
	override fun computeBounds(viewSize: Long): IntRect {
		val width = (viewSize shr 32).toInt().toFloat()
		val height = viewSize.toInt().toFloat()
		// xValues are fractions of the view size, so a width of 1000 and xValues[0] of 0.1 give a
		// baseLeft of 100.
		val baseLeft: Float = shapeConfig.xValues[0] * width
		val baseTop: Float = shapeConfig.xValues[1] * height
		val baseRight: Float = shapeConfig.xValues[2] * width
		val baseBottom: Float = shapeConfig.xValues[3] * height
		// yValues are offsets scaled by scaleValue and count as 0 when absent; yValues[0] of 5 at
		// scale 2 moves left to 110.
		var left: Float = baseLeft + (shapeConfig.yValues
			.getOrNull(0) ?: 0f) * scaleValue
		var top: Float = baseTop + (shapeConfig.yValues
			.getOrNull(1) ?: 0f) * scaleValue
		var right: Float = baseRight + (shapeConfig.yValues
			.getOrNull(2) ?: 0f) * scaleValue
		var bottom: Float = baseBottom + (shapeConfig.yValues
			.getOrNull(3) ?: 0f) * scaleValue


		// 边距导致边界反转时退回到不带边距的边界
		if (bottom < top || right < left) {
			left = baseLeft
			top = baseTop
			right = baseRight
			bottom = baseBottom
		}

		// If the base edges are themselves inverted, the span is forced to 1 pixel.
		if (bottom < top) {
			bottom = top + 1f
		}
		if (right < left) {
			right = left + 1f
		}

		return IntRect(left.roundToInt(), top.roundToInt(), right.roundToInt(), bottom.roundToInt())
	}
}
