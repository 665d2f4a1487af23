/*
 * Draws a seven-day sign-in strip as one custom view that owns seven drawable cards, each holding
 * its day number, its signed state and a flip animation between states. The view lays the cards
 * out in two rows (four, then three, with the last card filling the remaining width), sizes itself
 * from a fixed card ratio, and hands its canvas to each card in onDraw. setCheckInDays and a tap
 * on the next unsigned day change card states. Each change runs a 3D flip that the card drives by
 * rescheduling itself through the view, which is its drawable callback, and the listener is told
 * when a card's state actually switches.
 */
package com.ralbenex.commont.signin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Rational
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.Transformation

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt

import com.ralbenex.commont.R

import kotlin.math.roundToInt

import unnamed.Flip3DAnimation
import unnamed.SignInConfig
import unnamed.SignInManager

class SignInView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * One day card: a rounded background, a border only when signed, a centred label, a white
     * divider line under it and an icon below. All geometry is computed in onBoundsChange, so
     * drawing relies on bounds having been set first; the signed state toggles either at once
     * (empty bounds) or halfway through a flip.
     */
    private class SignInDayDrawable(private val context: Context, val day: Int) : Drawable() {

        companion object {
            /**
             * Number of cards in the view, and also the day number that gets the last-day icon
             * regardless of state.
             */
            const val DAYS_PER_WEEK = 7
        }

        /**
         * The argument is in dp units; dp(8) on a screen with density 3 gives 24f.
         */
        fun dp(px: Number): Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, px.toFloat(), context.resources.displayMetrics
        )

        /**
         * Uses the scaled density, so textSize follows the user's font-size setting.
         */
        fun sp(px: Number): Float = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, px.toFloat(), context.resources.displayMetrics
        )

        private var signed = false

        /**
         * Falls back to a fixed format if the resource lookup throws, e.g. day 3 becomes DAY3.
         */
        private val label = runCatching { context.getString(R.string.sign_in_day, day) }.getOrNull()
            ?: "DAY%d".format(day)

        private val textSize = sp(12)
        private val cornerRadius = dp(8)
        private val borderWidth = dp(1.5)
        private val strokeWidth = dp(1)
        private val horizontalMargin = dp(8)
        @ColorInt
        private val colorUnsignedBg = "#FFF7F7F7".toColorInt()
        @ColorInt
        private val colorSignedBg = "#FFFCEE86".toColorInt()
        @ColorInt
        private val colorSignedBorder = "#FFFFC004".toColorInt()
        @ColorInt
        private val colorUnsignedText = "#800F172A".toColorInt()
        @ColorInt
        private val colorSignedText = "#CC0F172A".toColorInt()
        @ColorInt
        private val colorTick = Color.WHITE

        /**
         * Created on first flip; rotates from 0 to 180 degrees over one second, and startFlip sets
         * its pivot to the card centre before each start.
         */
        private val flipAnimation by lazy {
            Flip3DAnimation(context, 0f, 180f).apply {
                duration = 1000L
            }
        }

        private val flipTransformation by lazy { Transformation() }

        // Advances the flip animation; the signed state switches once the card is edge-on.
        private val invalidateRunnable: Runnable by lazy {
            Runnable {
                transforming = flipAnimation.getTransformation(
                    System.currentTimeMillis(), flipTransformation
                )
                // Past 90 degrees the back face is showing, so the matrix is mirrored horizontally
                // about the pivot to keep the new face from being drawn backwards.
                if (flipAnimation.currentDegrees >= 90) {
                    // flipPending makes the switch and callback happen once per flip, although
                    // every frame past 90 degrees reaches this branch.
                    if (flipPending) {
                        flipPending = false
                        signed = !signed
                        flipCallback?.invoke()
                        flipCallback = null
                    }
                    flipTransformation.matrix.preScale(
                        -1f, 1f, flipAnimation.pivotX, flipAnimation.pivotY
                    )
                }
                invalidateSelf()
                // Frames are rescheduled every 10 ms while getTransformation reports the animation
                // still running; once it ends, draw falls back to the untransformed path.
                if (transforming) {
                    scheduleSelf(invalidateRunnable, SystemClock.uptimeMillis() + 10)
                }
            }
        }

        /**
         * True from startFlip until the switch point; lets setSignedAnimated drop a switch that
         * has not happened yet.
         */
        private var flipPending = false
        private var flipCallback: (() -> Unit)? = null

        /**
         * Result of the last getTransformation call; draw applies the flip matrix only while it is
         * true.
         */
        private var transforming = false

        private var textX = 0f
        private var textY = 0f

        /**
         * Drawable-level alpha, 0 to 255, applied to the paint colours by applyAlpha; icons are
         * drawn without it.
         */
        private var alpha: Int = 0xFF

        private val boundsRect = RectF()
        private val textBounds = Rect()

        private val tickStart = PointF()
        private val tickEnd = PointF()

        private val lastIcon by lazy {
            ContextCompat.getDrawable(context, R.drawable.icon_day_sign_in_last)
        }

        private val notSignedIcon by lazy {
            ContextCompat.getDrawable(context, R.drawable.icon_day_sign_in_not)
        }

        private val videoSuccessIcon by lazy {
            ContextCompat.getDrawable(context, R.drawable.icon_day_video_sign_in_successfu)
        }

        private val successIcon by lazy {
            ContextCompat.getDrawable(context, R.drawable.icon_day_sign_in_successfu)
        }

        /**
         * Picks the video or plain success icon by videoMode. onBoundsChange only sizes whichever
         * one is current, so the other copies those bounds on first use while its own are still
         * empty.
         */
        private val signedIcon: Drawable?
            get() {
                return if (videoMode) {
                    if (videoSuccessIcon?.bounds?.isEmpty == true) {
                        successIcon?.bounds?.let { videoSuccessIcon?.bounds = it }
                    }
                    videoSuccessIcon
                } else {
                    if (successIcon?.bounds?.isEmpty == true) {
                        videoSuccessIcon?.bounds?.let { successIcon?.bounds = it }
                    }
                    successIcon
                }
            }

        /**
         * Only updated when a card is set to signed through setSignedAnimated; other paths keep
         * the previous value.
         */
        private var videoMode: Boolean = false

        // Scales an alpha value by this drawable's alpha.
        private fun alphaBlend(color: Int, a: Int = alpha) =
            color * (a + (a ushr 7)) ushr 8

        /**
         * Must follow every textPaint.color assignment, since setting the colour replaces the
         * paint alpha with the colour's own; e.g. colour alpha 0x80 with drawable alpha 0xFF gives
         * 128 * (255 + 1) >> 8 = 128, and with drawable alpha 128 gives 128 * 129 >> 8 = 64.
         */
        private fun applyAlpha() {
            textPaint.alpha = alphaBlend(textPaint.alpha)
        }

        fun isSigned() = signed

        /**
         * Starts a flip only when the target differs from the current state. If a flip is already
         * heading to value, it is restarted and its callback replaced.
         */
        fun setSignedAnimated(value: Boolean, callback: (() -> Unit)?) {
            if (flipPending && this.signed == value) {
                // Reversed before the switch point: the pending switch is dropped.
                flipPending = false
                flipCallback = null
            } else if (this.signed != value) {
                // Video mode is read only when signing, so unsigning keeps the icon choice of the
                // last signing.
                if (value) {
                    videoMode = SignInConfig.hasVideoCheckInDay(day)
                }
                startFlipWithCallback(callback)
            }
        }

        fun startFlip() {
            // Without bounds there is no pivot or visible card, so the state switches at once and
            // the callback runs synchronously.
            if (bounds.isEmpty) {
                signed = !signed
                flipCallback?.invoke()
                flipCallback = null
                invalidateSelf()
                return
            }

            flipPending = true
            flipAnimation.setPivot(bounds.exactCenterX(), bounds.exactCenterY())
            flipAnimation.start()

            // Removing any queued frame first keeps a single frame loop per card when a flip is
            // restarted.
            unscheduleSelf(invalidateRunnable)
            scheduleSelf(invalidateRunnable, 0)
        }

        fun startFlipWithCallback(callback: (() -> Unit)? = null) {
            flipCallback = callback
            startFlip()
            invalidateSelf()
        }

        /**
         * Order matters: the background fill goes under the border, label, divider and icon.
         */
        private fun drawContent(canvas: Canvas) {
            drawBackground(canvas)
            drawBorder(canvas)
            drawLabel(canvas)
            drawDivider(canvas)
            drawIcon(canvas)
        }

        override fun draw(canvas: Canvas) {
            // The flip matrix is concatenated onto the shared view canvas and restored in finally,
            // so a throw while drawing cannot leave the canvas rotated for the other cards.
            if (transforming) {
                val matrix = flipTransformation.matrix
                val restoreCount = canvas.save()
                canvas.concat(matrix)
                try {
                    drawContent(canvas)
                } finally {
                    canvas.restoreToCount(restoreCount)
                }
            } else {
                drawContent(canvas)
            }
        }

        /**
         * One paint for every shape; each draw step sets colour, style and stroke width itself
         * because the previous step may have changed them.
         */
        private val textPaint by lazy {
            TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        }

        @Deprecated(
            "Deprecated in Java",
            ReplaceWith("PixelFormat.TRANSLUCENT", "android.graphics.PixelFormat")
        )
        override fun getOpacity() = PixelFormat.TRANSLUCENT

        private fun drawBackground(canvas: Canvas) {
            textPaint.color = if (signed) colorSignedBg else colorUnsignedBg
            applyAlpha()
            textPaint.style = Paint.Style.FILL
            canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, textPaint)
        }

        private fun drawLabel(canvas: Canvas) {
            textPaint.color = if (signed) colorSignedText else colorUnsignedText
            applyAlpha()
            textPaint.style = Paint.Style.FILL
            textPaint.strokeWidth = 0f
            textPaint.textSize = textSize
            canvas.drawText(label, textX, textY, textPaint)
        }

        private fun drawIcon(canvas: Canvas) {
            when {
                // The last day always shows its own icon, whether signed or not.
                day == DAYS_PER_WEEK -> lastIcon?.draw(canvas)
                signed -> signedIcon?.draw(canvas)
                else -> notSignedIcon?.draw(canvas)
            }
        }

        private fun drawDivider(canvas: Canvas) {
            textPaint.color = colorTick
            applyAlpha()
            textPaint.style = Paint.Style.STROKE
            textPaint.strokeWidth = strokeWidth
            canvas.drawLine(tickStart.x, tickStart.y, tickEnd.x, tickEnd.y, textPaint)
        }

        private fun drawBorder(canvas: Canvas) = if (!signed) {
        } else {
            textPaint.color = colorSignedBorder
            applyAlpha()
            textPaint.style = Paint.Style.STROKE
            textPaint.strokeWidth = borderWidth
            canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, textPaint)
        }

        override fun onBoundsChange(bounds: Rect) {
            super.onBoundsChange(bounds)

            boundsRect.set(bounds)
            // Insetting by half the border width keeps the stroke, which is centred on the rect
            // edge, inside the bounds.
            boundsRect.inset(borderWidth / 2, borderWidth / 2)

            textPaint.style = Paint.Style.FILL
            textPaint.strokeWidth = 0f
            textPaint.textSize = textSize
            textPaint.getTextBounds(label, 0, label.length, textBounds)
            // Centres the label horizontally with its glyph top 8 dp below the card top;
            // subtracting textBounds.left and top turns glyph bounds, which are relative to the
            // baseline origin, into a drawText origin.
            textX = bounds.left + (bounds.width() - textBounds.width()) / 2f - textBounds.left
            textY = bounds.top + dp(8) - textBounds.top

            tickStart.x = bounds.left + horizontalMargin
            // The divider sits 5 dp below the baseline and spans the card width minus an 8 dp
            // margin on each side.
            tickStart.y = textY + dp(5)
            tickEnd.x = bounds.right - horizontalMargin
            tickEnd.y = tickStart.y

            // The icon is a square from 4 dp below the divider to 4 dp above the bottom, centred
            // horizontally; e.g. top 60 and bottom 160 give a 100 px square from centerX - 50 to
            // centerX + 50.
            val iconTop = (tickStart.y + dp(4)).roundToInt()
            val iconBottom = (bounds.bottom - dp(4)).roundToInt()
            val iconSize = iconBottom - iconTop
            val iconLeft = bounds.centerX() - iconSize / 2
            val iconRight = bounds.centerX() + iconSize / 2
            lastIcon?.setBounds(iconLeft, iconTop, iconRight, iconBottom)
            signedIcon?.setBounds(iconLeft, iconTop, iconRight, iconBottom)
            // The not-signed icon is inset by 15.5/62 of the icon size on each side; for a 62 px
            // icon that rounds to 16 px, leaving a 30 px square.
            val statusIconPadding = (iconSize * 15.5f / 62f).roundToInt()
            notSignedIcon?.setBounds(
                iconLeft + statusIconPadding,
                iconTop + statusIconPadding,
                iconRight - statusIconPadding,
                iconBottom - statusIconPadding
            )
        }

        override fun setAlpha(alpha: Int) {
            this.alpha = alpha
            invalidateSelf()
        }

        /**
         * The filter is on the shared paint, so it affects background, border, label and divider
         * but not the icons.
         */
        override fun setColorFilter(colorFilter: ColorFilter?) {
            textPaint.colorFilter = colorFilter
        }
    }

    private val aspectRatio = Rational(64, 84)
    /**
     * Applied on both sides of every card, so neighbours are two spacings apart and the outer
     * edges get one.
     */
    private val spacing = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 6f, context.resources.displayMetrics
    ).roundToInt()
    /**
     * Number of signed days, also used as the zero-based index of the only day a tap can sign.
     */
    private var checkInDays = 0

    /**
     * Built while checkInDays is still 0, so setSignedAnimated(false) here changes nothing.
     * Setting callback to the view lets invalidateSelf and scheduleSelf reach it.
     */
    private val days = List(SignInDayDrawable.DAYS_PER_WEEK) { index ->
        SignInDayDrawable(context, index + 1).apply {
            this.setSignedAnimated(index < checkInDays) {
                onSignInChangeListener?.onSignInChanged(this@SignInView)
            }
            callback = this@SignInView
        }
    }


    /**
     * Day numbers are 1-based, so a value of 3 signs days 1 to 3 and unsigns 4 to 7; each card
     * that changes flips and notifies the listener when it switches.
     */
    fun setCheckInDays(value: Int) {
        checkInDays = value
        days.forEach { day ->
            day.setSignedAnimated(day.day <= checkInDays) {
                onSignInChangeListener?.onSignInChanged(this@SignInView)
            }
        }
    }

    /**
     * Returns -1 when the point falls in spacing or padding.
     */
    private fun dayIndexAt(x: Int, y: Int) =
        days.indexOfFirst { it.bounds.contains(x, y) }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        days.forEach { it.draw(canvas)}
    }

    /**
     * After super has measured, a side not fixed by EXACTLY is derived from the other side, and
     * only when that side is non-zero.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val wrapWidth = widthMode != MeasureSpec.EXACTLY
        val wrapHeight = heightMode != MeasureSpec.EXACTLY

        var w = measuredWidth
        var h = measuredHeight

        // Two rows of days, up to four per row, derived from the given side and the item aspect ratio.
        if (wrapWidth && h != 0) {
            // E.g. height 400, no padding, spacing 18: (400 - 72) / 2 = 164 by integer division,
            // times 64/84 is about 124.95, rounded to 125, so width = 500 + 144 = 644.
            w = ((h - paddingTop - paddingBottom - spacing * 4) / 2 * aspectRatio.toFloat())
                .roundToInt() * 4 + spacing * 8 + paddingStart + paddingEnd
        }
        if (wrapHeight && w != 0) {
            // Two card heights plus four spacings (above, two between the rows, below), matching
            // onSizeChanged; e.g. width 644 gives (644 - 144) / 4 = 125, / 0.7619 rounds to 164,
            // so height = 328 + 72 = 400.
            h = ((w - paddingStart - paddingEnd - spacing * 8) / 4 / aspectRatio.toFloat())
                .roundToInt() * 2 + spacing * 3 + spacing + paddingTop + paddingBottom
        }

        if (w != measuredWidth || h != measuredHeight) {
            setMeasuredDimension(w, h)
        }
    }

    /**
     * Integer division of the inner width by four can leave a few pixels unused at the end of the
     * first row.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val innerWidth = w - paddingStart - paddingEnd - spacing * 8
        val w1 = innerWidth / 4
        val h1 = (innerWidth / 4 / aspectRatio.toFloat()).roundToInt()

        val top1 = paddingTop + spacing
        val bottom1 = top1 + h1
        var left = paddingStart
        for (i in 0..3) {
            val l1 = left + spacing
            val r1 = l1 + w1
            days[i].setBounds(l1, top1, r1, bottom1)
            left = r1 + spacing
        }

        // Two spacings between the rows match the gap between neighbouring cards in a row.
        val top2 = bottom1 + spacing * 2
        val bottom2 = top2 + h1
        left = paddingStart
        for (i in 4..5) {
            val l1 = left + spacing
            val r1 = l1 + w1
            days[i].setBounds(l1, top2, r1, bottom2)
            left = r1 + spacing
        }
        // The last day fills the rest of the second row.
        days[6].setBounds(
            left + spacing, top2, w - paddingEnd - spacing, bottom2
        )
    }

    /**
     * Index of the card under the last ACTION_DOWN, or -1; performClick reads it to know which day
     * was tapped.
     */
    private var pressedIndex = -1

    /**
     * The event is consumed only while a card is pressed, so touches starting outside the cards
     * fall through. Move and cancel events leave pressedIndex unchanged.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isClickable) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    pressedIndex = dayIndexAt(event.x.toInt(), event.y.toInt())
                }

                MotionEvent.ACTION_UP -> {
                    if (pressedIndex >= 0) {
                        if (dayIndexAt(event.x.toInt(), event.y.toInt()) == pressedIndex) {
                            performClick()
                        } else {
                            pressedIndex = -1
                        }
                    }
                }
            }
        }
        return pressedIndex >= 0
    }

    /**
     * Only the card at index checkInDays can be signed, and autoSignIn is asked only once that
     * card is unsigned. E.g. with checkInDays 2, tapping index 2 (day 3) stores 3 in SignInConfig
     * before the flip starts, while the listener hears about it at the switch point. A click on
     * any card returns true even when nothing is signed.
     */
    override fun performClick(): Boolean {
        val dayClick = super.performClick()
        if (isClickable) {
            days.getOrNull(pressedIndex)?.let { day ->
                if (pressedIndex == checkInDays && !day.isSigned() && SignInManager.autoSignIn()) {
                    checkInDays += 1
                    SignInConfig.checkInDays = checkInDays
                    day.startFlipWithCallback {
                        onSignInChangeListener?.onSignInChanged(this@SignInView)
                    }
                }
                return true
            }
        }
        return dayClick
    }

    /**
     * Reflects the drawn state, so a card mid-flip still counts as its previous state until the
     * switch point.
     */
    fun isAllSignedIn() = days.all { it.isSigned() }
    /**
     * View accepts invalidate and schedule requests only from drawables this returns true for;
     * without the cards here their flip frames would not run.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return super.verifyDrawable(who) || days.contains(who)
    }

    var onSignInChangeListener: SignInChangeListener? = null

    interface SignInChangeListener {
        fun onSignInChanged(view: SignInView)
    }
}
