package unnamed

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.util.TypedValue
import android.view.MotionEvent

import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

import com.ralbenex.beautycamera.R
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A vertical slider: the moon icon is at the bottom, the sun icon at the top, and the bar lies
 * between them, with larger values higher up. All drawing data lives in SliderState2, so drawables
 * made from getConstantState share it until mutate.
 */
class SliderDrawable(state: SliderState2) : Drawable(), Drawable.Callback, TouchHandler {

	constructor(resources: Resources) : this(SliderState2(resources))

	fun interface SliderListener {
		fun onValueChanged(drawable: SliderDrawable, value: Float, fromUser: Boolean)
	}

	private var state: SliderState2 = state

	init {
		// Child drawables report to this drawable, which forwards invalidation and scheduling to
		// its own callback with itself as the source.
		state.setCallback(this)
	}

	private val bounds = RectF()
	private var mutated = false

	val value: Float
		/** Return slider current value. */
		get() = state.getValueFloat()

	/** Forwards touch events to the state and notifies the listener when the value changes. */
	override fun onTouchEvent(event: MotionEvent): Boolean {
		val hitUp = state.onTouchEvent(event)
		// ACTION_DOWN only records the grab offset, so it never notifies. Later events notify only
		// when the state reports a changed value.
		if (event.actionMasked != MotionEvent.ACTION_DOWN && hitUp) {
			state.listener?.onValueChanged(this, state.getValueFloat(), true)
			invalidateSelf()
		}
		return true
	}

	fun setPosition(x: Int, y: Int) {
		state.placeDrawable(this, x, y)
	}

	fun setListener(listener: SliderListener?) {
		state.listener = listener
	}

	override fun draw(canvas: Canvas) {
		val state = state
		val save = canvas.saveLayerAlpha(null, state.alpha)
		// Thumb and track positions are recomputed only if something marked the state dirty since
		// the last draw.
		state.updateLayout()
		state.moonIcon?.draw(canvas)
		state.sunIcon?.draw(canvas)
		if (state.trackColor != Color.TRANSPARENT) {
			state.paint.color = state.trackColor
			canvas.drawRect(state.barRect, state.paint)
		}
		if (state.overlayAlpha != 0) {
			state.paint.color = Color.argb(state.overlayAlpha, 255, 255, 255)
			canvas.drawRect(state.trackRect, state.paint)
		}
		if (state.indicatorVisible) {
			state.indicator.draw(canvas)
		}
		state.thumb.draw(canvas)
		canvas.restoreToCount(save)
	}

	fun setRange(min: Float, max: Float) {
		state.setRange(min, max)
		invalidateSelf()
	}

	fun setStep(step: Float) {
		state.setStep(step)
		invalidateSelf()
	}

	override fun getAlpha(): Int = state.alpha

	override fun getColorFilter(): ColorFilter? = state.paint.colorFilter

	override fun getConstantState(): ConstantState = state

	/**
	 * The intrinsic size is 240 by 16 dp; for example, at density 3 that is 720 by 48 px.
	 */
	override fun getIntrinsicHeight(): Int = state.density * 240

	override fun getIntrinsicWidth(): Int = state.density * 16

	@Deprecated(
		"Deprecated in Java",
		ReplaceWith("PixelFormat.TRANSLUCENT", "android.graphics.PixelFormat")
	)
	override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

	/**
	 * 设置新值.
	 *
	 * @param newValue 新值
	 */
	fun setValue(newValue: Float) {
		// The value is not clamped here. A value outside minValue..maxValue makes the next draw
		// throw in updateLayout.
		if (state.setValue(newValue)) {
			invalidateSelf()
			state.listener?.onValueChanged(this, newValue, false)
		}
	}

	override fun invalidateDrawable(drawable: Drawable) {
		callback?.invalidateDrawable(this)
	}

	override fun isStateful(): Boolean {
		return super.isStateful() || state.isAnyStateful()
	}

	override fun mutate(): Drawable {
		// The state is copied once, so later changes no longer reach other drawables sharing the
		// original. The copied children are then rebound to this drawable.
		if (!mutated && super.mutate() == this) {
			state = SliderState2(state)
			state.setCallback(this)
			mutated = true
		}
		return this
	}

	public override fun onBoundsChange(bounds: Rect) {
		super.onBoundsChange(bounds)
		// Icons and bar are laid out from the unexpanded bounds.
		state.layoutBounds(bounds)

		// Expand bounds by half their size on each side.
		this.bounds.left = bounds.left - bounds.width() / 2f
		// For bounds (0, 0, 48, 720), the rect becomes (-24, -360, 72, 1080).
		this.bounds.top = bounds.top - bounds.height() / 2f
		this.bounds.right = bounds.right + bounds.width() / 2f
		this.bounds.bottom = bounds.bottom + bounds.height() / 2f
	}

	public override fun onStateChange(stateSet: IntArray): Boolean {
		return super.onStateChange(stateSet) || state.updateState(stateSet)
	}

	override fun scheduleDrawable(drawable: Drawable, runnable: Runnable, when_: Long) {
		callback?.scheduleDrawable(this, runnable, when_)
	}

	override fun setAlpha(alpha: Int) {
		state.alpha = alpha
		invalidateSelf()
	}

	override fun setColorFilter(colorFilter: ColorFilter?) {
		state.paint.colorFilter = colorFilter
	}

	override fun unscheduleDrawable(drawable: Drawable, runnable: Runnable) {
		callback?.unscheduleDrawable(this, runnable)
	}

	/**
	 * With original given, child drawables are mutated and re-created, and the listener, paint and
	 * alpha are copied. Value, range, step and layout are copied as well.
	 */
	class SliderState2 @JvmOverloads constructor(
		val resources: Resources,
		original: SliderState2? = null
	) : Drawable.ConstantState(), TouchHandler {
		var defaultValue: Float

		/** Current value coordinate. */
		var currentY: Int

		private var value: Float
		private var step: Float
		var minValue: Float
		var maxValue: Float

		/**  Default value coordinate. */
		var defaultY: Int
		var dirty: Boolean
		var alpha: Int
		val density: Int
		val trackLength: Int
		val padding: Int
		val thumbSize: Int
		val moonIcon: Drawable?
		val sunIcon: Drawable?

		/** Draggable drawable. */
		val thumb: Drawable
		val indicator: Drawable
		val trackColor: Int
		val lineWidth: Int
		val trackRect: Rect
		val barRect: Rect
		val tempRect: Rect
		private val paintLazy: Lazy<Paint> = lazy { createPaint() }
		val paint: Paint by paintLazy
		var listener: SliderListener?
		var overlayAlpha: Int
		var touchOffset: Int
		var indicatorVisible: Boolean

		fun setCallback(callback: Drawable.Callback?) {
			thumb.callback = callback
			moonIcon?.callback = callback
			sunIcon?.callback = callback
			indicator.callback = callback
		}

		override fun newDrawable(): Drawable = SliderDrawable(this)

		override fun getChangingConfigurations(): Int = 0

		constructor(other: SliderState2) : this(other.resources, other)

		init {
			this.density = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics
			).roundToInt()

			this.defaultValue = 0f
			this.value = 50f
			// A NaN step disables snapping, because step > 0 is false for NaN.
			this.step = Float.NaN
			this.minValue = -100f
			this.maxValue = 100f
			this.trackLength = 16 * density
			this.padding = density * 3
			this.thumbSize = density * 4
			this.overlayAlpha = 0
			this.alpha = 255

			this.trackColor = Color.argb(143, 255, 255, 255)
			this.lineWidth = 2 * density
			this.trackRect = Rect()
			this.barRect = Rect()
			this.defaultY = 0
			this.currentY = 0
			this.dirty = true
			// defaultValue is 0 at this point, so the indicator starts visible.
			this.indicatorVisible = !defaultValue.isNaN()
			this.touchOffset = 0

			this.moonIcon =
				original?.moonIcon?.mutate()?.constantState?.newDrawable() ?: loadIcon(R.drawable.icon_moon)

			this.sunIcon =
				original?.sunIcon?.mutate()?.constantState?.newDrawable() ?: loadIcon(R.drawable.icon_sun)


			this.thumb =
				original?.thumb?.mutate()?.constantState?.newDrawable()?.mutate() ?: createThumbDrawable()

			this.indicator =
				original?.indicator?.mutate()?.constantState?.newDrawable() ?: createIndicatorDrawable()

			this.tempRect = Rect()
			this.listener = original?.listener

			if (original != null) {
				// Reading paint here builds it lazily, then copies the original's settings into
				// it.
				paint.set(original.paint)
				alpha = original.alpha
				defaultValue = original.defaultValue
				value = original.value
				step = original.step
				minValue = original.minValue
				maxValue = original.maxValue
				overlayAlpha = original.overlayAlpha
				indicatorVisible = original.indicatorVisible
				defaultY = original.defaultY
				barRect.set(original.barRect)
				trackRect.set(original.trackRect)
				thumb.setBounds(original.thumb.bounds)
				indicator.setBounds(original.indicator.bounds)

			}

			// A copy keeps the original's icon bounds; otherwise icons are trackLength (16 dp)
			// squares, and layoutBounds centres them later.
			moonIcon?.setBounds(original?.moonIcon?.bounds ?: Rect(0, 0, trackLength, trackLength))
			sunIcon?.setBounds(original?.sunIcon?.bounds ?: Rect(0, 0, trackLength, trackLength))

		}

		/** Positions [drawable] at ([x], [y]), giving it its intrinsic size first if it has no bounds yet. */
		fun placeDrawable(drawable: Drawable, x: Int, y: Int) {
			// Without this, a drawable with no size would stay zero-sized after centring.
			if (drawable.bounds.isEmpty) {
				drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
			}
			tempRect.set(drawable.bounds)
			RectUtils.centerAt(tempRect, x, y)
			drawable.setBounds(tempRect)
		}

		fun layoutBounds(bounds: Rect) {
			val centerX = bounds.centerX()

			// Arrange moon at the bottom.
			var barBottom = bounds.bottom
			moonIcon?.let {
				// This centres a trackLength square flush with the bottom edge, and the bar ends
				// padding above it.
				placeDrawable(it, centerX, bounds.bottom - trackLength / 2)
				barBottom = it.bounds.top - padding
			}

			// Arrange sun at the top.
			val barTop = sunIcon?.let {
				// Without a sun icon the bar starts at 0, not at bounds.top.
				placeDrawable(it, centerX, bounds.top + trackLength / 2)
				it.bounds.bottom + padding
			} ?: 0

			// Lay out the bar between the icons.
			setBarBounds(centerX - lineWidth / 2, barTop, centerX + lineWidth / 2, barBottom)
		}

		/** Sets the bounds for the bar. */
		fun setBarBounds(left: Int, top: Int, right: Int, bottom: Int) {
			barRect.set(left, top, right, bottom)
			trackRect.set(barRect)
			dirty = true
			// The indicator position depends on the bar, so it is recomputed on every bar change.
			updateDefaultIndicator()
		}

		/** Attempts to update the bar from the given point. */
		fun updateValue(pixel: Int): Boolean {
			var v = pixelToValue(pixel)

			// Snapping is relative to the current value. For example, with value 0 and step 10, v
			// 23 gives 20, while v 7 is under one step and changes nothing.
			if (step > 0) {
				if (abs(v - value) < step) {
					return false
				}

				val numSteps = ((v - value) / step).roundToInt()
				v = value + (numSteps * step)
			}

			// Clamping after snapping keeps v in range even when a step lands past either end.
			v = v.coerceIn(minValue, maxValue)
			if (value == v) {
				return false
			}

			value = v
			dirty = true
			return true
		}

		/** Sets the range for values on the slider. */
		fun setRange(min: Float, max: Float) {
			minValue = min
			maxValue = max
			value = value.coerceIn(min, max)
			dirty = true
			updateDefaultIndicator()
		}

		/** Sets the step size of the slider range. */
		fun setStep(step: Float) {
			this.step = step
			dirty = true
		}

		/** Sets the current value of the slider. Returns true if value has changed. */
		fun setValue(v: Float): Boolean {
			if (v == value) {
				return false
			}

			value = v
			dirty = true
			return true
		}

		/**
		 * Updates the layout based on the current value. Does nothing if layout is not `dirty`.
		 */
		fun updateLayout() {
			if (!dirty) {
				return
			}

			val progressY = value
			// setValue does not enforce the range, so this is the only check.
			if (progressY < minValue || progressY > maxValue) {
				throw RuntimeException()
			}

			// With the indicator hidden, the track runs from the thumb to the bar bottom;
			// otherwise it runs between the default and current positions.
			currentY = valueToY(progressY)
			if (!indicatorVisible) {
				trackRect.top = currentY
				trackRect.bottom = barRect.bottom
			} else if (defaultY < currentY) {
				trackRect.top = currentY
				trackRect.bottom = defaultY
			} else {
				trackRect.top = defaultY
				trackRect.bottom = currentY
			}
			placeDrawable(thumb, barRect.centerX(), currentY)
			dirty = false
		}

		/**
		 * Updates the position of the default-value indicator while it is visible.
		 */
		fun updateDefaultIndicator() {
			if (indicatorVisible) {
				defaultY = valueToY(defaultValue)
				placeDrawable(indicator, barRect.centerX(), defaultY)
			}
		}

		/** Converts a `Value` into position. */
		fun valueToY(value: Float): Int {
			// Larger values map higher. For example, with the bar from 100 to 200 and range
			// -100..100, value 0 maps to 200 - 0.5 * 100 = 150. A zero-width range maps every
			// value to the bar centre and avoids dividing by zero.
			val min = minValue
			val max = maxValue
			return if (min == max) {
				barRect.centerY()
			} else {
				// Compute Y mapping value
				(barRect.bottom - (value - min) / (max - min) * barRect.height()).roundToInt()
			}
		}

		/**
		 * Updates the value in response to touch events.
		 *
		 * @param event The corresponding touch event.
		 *
		 * @return {@code true} on touch down or when the value changed, {@code false} otherwise
		 */
		override fun onTouchEvent(event: MotionEvent): Boolean {
			val eventY = event.y
			return when (event.actionMasked) {
				MotionEvent.ACTION_DOWN -> {
					// The offset between finger and thumb is kept so a drag moves the thumb
					// without it jumping to the finger.
					touchOffset = (eventY - valueToY(value)).roundToInt()
					true
				}

				MotionEvent.ACTION_UP -> {
					updateValue((eventY - touchOffset).roundToInt())
				}
				else -> {
					updateValue((eventY - touchOffset).roundToInt())
				}
			}
		}

		/** Applies [stateSet] to every drawable; returns true if any of them changed. */
		fun updateState(stateSet: IntArray): Boolean {
			var changed = thumb.setState(stateSet)
			moonIcon?.let { changed = changed or it.setState(stateSet) }
			sunIcon?.let { changed = changed or it.setState(stateSet) }
			// A non-short-circuit or is used, so every child receives the state even after one
			// reports a change.
			return indicator.setState(stateSet) or changed
		}

		private fun createThumbDrawable(): Drawable {
			return MaterialShapeDrawable().apply {
				fillColor = ColorStateList.valueOf(Color.WHITE)
				setShapeAppearanceModel(
					ShapeAppearanceModel.builder().setAllCorners(CornerFamily.ROUNDED, thumbSize.toFloat())
						.build()
				)
				// The corner radius equals half the 8 dp side, so the thumb is a circle.
				val thumbWidth = thumbSize * 2
				val thumbHeight = thumbSize * 2
				setBounds(0, 0, thumbWidth, thumbHeight)
			}
		}


		private fun createIndicatorDrawable(): Drawable {
			return PaintDrawable(Color.WHITE).apply {
				this.setCornerRadius(density * 2f)
				this.setBounds(0, 0, density * 8, density * 2)
			}
		}

		fun getValueFloat(): Float = value

		fun isAnyStateful(): Boolean = thumb.isStateful
			|| moonIcon?.isStateful == true
			|| sunIcon?.isStateful == true
			|| indicator.isStateful

		fun pixelToValue(pixel: Int): Float {
			// Before layout there is no bar height to divide by, so the middle of the range is
			// returned.
			if (barRect.isEmpty) {
				return (minValue + maxValue) / 2f
			}

			// This is the inverse of valueToY: with the bar from 100 to 200 and range -100..100,
			// pixel 150 gives 0.
			return (barRect.bottom - pixel.toFloat()) / barRect.height() * (maxValue - minValue) + minValue
		}

		fun loadIcon(@DrawableRes id: Int): Drawable? {
			return ResourcesCompat.getDrawable(resources, id, null)
		}

		companion object {
			/** Creates the white fill [Paint] with round joins and caps. */
			fun createPaint(): Paint {
				return Paint().apply {
					color = Color.WHITE
					strokeJoin = Paint.Join.ROUND
					strokeCap = Paint.Cap.ROUND
					style = Paint.Style.FILL
				}
			}
		}
	}

}
