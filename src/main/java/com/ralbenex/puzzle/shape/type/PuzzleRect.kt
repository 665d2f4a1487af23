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

import unnamed.ImageResizer
import unnamed.ImageWrapper
import unnamed.ShapeState

/**
 * 专门处理方形拼图
 */
class PuzzleRect
constructor(
	default: ShapeState,
	val viewModel: PuzzleViewModel,
	val touchRender: PuzzleTouchRender
) : BasePuzzleShape(default, viewModel, touchRender) {

	override fun onDrawForeground(scope: DrawScope) {
		val context = scope.drawContext
		// Reading the state makes this draw observe its changes
		getRedrawTick().longValue
		context.canvas.nativeCanvas.apply {
			val matrix = getCanvasTransform().getMatrix()
			val save = save()
			concat(matrix)
			try {
				// The foreground copy is drawn at about half opacity (127 of 255).
				drawShape(scope, 127)
			} finally {
				// Restoring in finally keeps the canvas balanced if drawing throws.
				restoreToCount(save)
			}
		}
	}


	private fun drawShape(scope: DrawScope, alpha: Int = 255) = with(scope) {
		val shapePath = getTouchPath()
		clipPath(shapePath) {
			drawIntoCanvas { canvas: Canvas ->
				val shapeBitmap: Bitmap? = getShapeConfig().getBitmap()
				if (shapeBitmap != null) {
					getOverlayPaint().alpha = alpha
					canvas.nativeCanvas.apply {
						val save = save()
						concat(getGestureState())
						try {
							if (getShapeConfig().isFlipHorizontal()) {
								scale(
									-1f,
									1f,
									shapeBitmap.width / 2f,
									shapeBitmap.height / 2f,
								)
							}
							// 绘制镜像
							if (getShapeConfig().isFlipVertical()) {
								scale(
									1f,
									-1f,
									shapeBitmap.width / 2f,
									shapeBitmap.height / 2f
								)
							}
							drawBitmap(shapeBitmap, 0f, 0f, getOverlayPaint())
						} finally {
							restoreToCount(save)
						}
					}
					// The overlay paint is shared, so the alpha set above must be reset before
					// other draws use it.
					getOverlayPaint().alpha = 255
					if (isSelected() && !isDragging()) {
						// Dividing by the zoom scale keeps the outline about 6dp on screen at any
						// zoom level.
						getStrokePaint().strokeWidth = 6.dp.toPx() / touchRender.getScaleState().floatValue
						canvas.drawPath(getTouchPath(), getStrokePaint())
					}
				} else {
					getPlaceholderBitmap()?.run {
						canvas.nativeCanvas.drawCircle(size.width / 2f, size.height / 2f,
							/* 中心色点 */
							14.dp.toPx(), getPlaceholderPaint(),
						)
						// 绘制占位图标
						canvas.nativeCanvas.drawBitmap(
							this,
							size.width / 2f - getIconSize() / 2,
							size.height / 2f - getIconSize() / 2,
							getOverlayPaint()
						)
					}

					if (isSelected() && !isDragging()) {
						getStrokePaint().strokeWidth = 6.dp.toPx() / touchRender.getScaleState().floatValue
						canvas.drawPath(getTouchPath(), getStrokePaint())
					}
				}
				touchRender.getTouchOffset().value?.run {
					/* 触摸点落在形状内时显示选中框 */
					if (getShapeRegion().contains(x.roundToInt(), y.roundToInt()) && !isDragging()) {
						getStrokePaint().strokeWidth = 6.dp.toPx() / touchRender.getScaleState().floatValue
						canvas.drawPath(getTouchPath(), getStrokePaint())
					}
				}
			}
		}
	}

	private fun updatePath(packedSize: Long) {
		// The size is packed with width in the high 32 bits and height in the low 32 bits, so
		// 1080×720 arrives as (1080 shl 32) or 720.
		val size = Size((packedSize shr 32).toInt().toFloat(), packedSize.toInt().toFloat())
		getTouchPath().reset()
		getTouchPath().apply {
			// getRotation() scales the corner radius from sharp (0) to half the shorter side (1);
			// at 1080×720 and 0.5 the radius is 0.5 × 720 / 2 = 180.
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
		getTouchRegion().setEmpty()
		// setPath clips the path to the rounded 0..width, 0..height box, so hit tests only cover
		// that area.
		getTouchRegion().setPath(
			getTouchPath().asAndroidPath(), Region(
				0, 0, size.width.roundToInt(), size.height.roundToInt()
			)
		)

		getGripRegion().setEmpty()
		getGripRegion().setPath(
			getTouchPath().asAndroidPath(), Region(
				0, 0, size.width.roundToInt(), size.height.roundToInt()
			)
		)
	}

	override fun drawSnapshot(scope: DrawScope) {
		scope.clipPath(getTouchPath()) {
			drawIntoCanvas { canvas: Canvas ->
				val shapeBitmap: Bitmap? = getShapeConfig().getBitmap()
				if (shapeBitmap != null) {
					val snapshot: Bitmap? = getSnapshotBitmap()
					// 有快照时缩放到形状图片的尺寸后绘制
					val image = if (snapshot != null && !snapshot.isRecycled) {
						ImageResizer.resize(ImageWrapper.fromBitmap(snapshot), shapeBitmap.width, shapeBitmap.height)
					} else {
						ImageWrapper.fromBitmap(shapeBitmap)
					}
					val matrix = Matrix(getGestureState())
					if (getShapeConfig().isFlipHorizontal()) {
						// preScale flips in the image's own coordinates before the gesture
						// transform, matching the scale-after-concat order in drawShape.
						matrix.preScale(-1f, 1f, image.width / 2f, image.height / 2f)
					}
					if (getShapeConfig().isFlipVertical()) {
						matrix.preScale(1f, -1f, image.width / 2f, image.height / 2f)
					}
					val paint = Paint(getOverlayPaint())
					image.draw(canvas.nativeCanvas, matrix, paint)
					// The snapshot is used for one draw only and then cleared.
					setSnapshotBitmap(null)
				}
			}
		}
	}

	override fun fitToBounds(size: Long, canvasSize: Long) {
		super.fitToBounds(size, canvasSize)
		updatePath(canvasSize)
	}

	override fun applyRotation(rotation: Float, pivot: Float) {
		super.applyRotation(rotation, pivot)
		invalidate()
	}

	override fun setRotation(rotation: Float) {
		super.setRotation(rotation)
		updatePath(getViewSize())
		invalidate()
	}

	override fun drawForeground(scope: DrawScope) = onDrawForeground(scope)

	override fun draw(scope: DrawScope) {
		// While dragging, this pass draws nothing and only the foreground shows the shape.
		if (isDragging()) {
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
		val baseLeft: Float = getShapeConfig().getBoundsRatio()[0] * width
		val baseTop: Float = getShapeConfig().getBoundsRatio()[1] * height
		val baseRight: Float = getShapeConfig().getBoundsRatio()[2] * width
		val baseBottom: Float = getShapeConfig().getBoundsRatio()[3] * height
		var left: Float = baseLeft + (getShapeConfig().getPadding()
			.getOrNull(0) ?: 0f) * getScaleValue()
		var top: Float = baseTop + (getShapeConfig().getPadding()
			.getOrNull(1) ?: 0f) * getScaleValue()
		var right: Float = baseRight + (getShapeConfig().getPadding()
			.getOrNull(2) ?: 0f) * getScaleValue()
		var bottom: Float = baseBottom + (getShapeConfig().getPadding()
			.getOrNull(3) ?: 0f) * getScaleValue()


		// 边距导致边界反转时退回到不带边距的边界
		if (bottom < top || right < left) {
			left = baseLeft
			top = baseTop
			right = baseRight
			bottom = baseBottom
		}

		// Even without padding the bounds stay at least 1px in each direction.
		if (bottom < top) {
			bottom = top + 1f
		}
		if (right < left) {
			right = left + 1f
		}

		return IntRect(left.roundToInt(), top.roundToInt(), right.roundToInt(), bottom.roundToInt())
	}
}
