/*
 * Crop-box overlay that keeps its corner handles inside a possibly rotated image through the given
 * RectTransform. In free crop, dragHandleTo clamps the touch into cropRect2 with clampTouch and,
 * on a rotated image, slides it with adjustX and adjustY before CropOverlay applies it. With a
 * fixed ratio, animateRatio animates to a centered target box. updateAnchors must run for the
 * active handle before a drag, so that dragHandleTo can snap the corner to anchorX and anchorY
 * whenever the mapped touch would leave cropRect2.
 */
package unnamed

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.RectF
import kotlin.math.abs

class CropBoxView(context: Context, val imageTransform: RectTransform, cropRect: RectF) : CropOverlay(cropRect) {
    /**
     * Fallback corner for fixed-ratio drags, written only by updateAnchors and read by
     * dragHandleTo; it stays 0 until updateAnchors runs.
     */
    var anchorX = 0.0f
    var anchorY = 0.0f
    /**
     * Records which axes the last clampTouch call had to clamp; getMinDeltaX and getMinDeltaY both
     * branch on clampedX.
     */
    var clampedX: Boolean = false
    var clampedY: Boolean = false
    /**
     * Bounds that mapped touch points are clamped into; getCropRect2 returns this same instance,
     * so writes through it change clamping here.
     */
    private val cropRect2 = RectF()

    init {
        setLineWidth(DensityUtils2.toPixelSize(context, 1.0f))
    }

    // Returns true when no clamping is needed; otherwise clamps the mapped point into cropRect2 and maps it back
    fun clampTouch(x: Float, y: Float, handleIndex: Int): Boolean {
        // A null corner rect means no clamp. Otherwise the check passes when cropRect2 covers that
        // rect with 0.001 slack per side. If it fails, the mapped point is pinned to cropRect2 on
        // each axis, the flags record which coordinate moved, and the rotation matrix maps the
        // array back in place.
        val clampRectOriginal = imageTransform.getCornerRect(x, y, handleIndex)
            ?: return true
        if (isRectWithin(cropRect2, clampRectOriginal, 0.001f)) return true
        val clampedPointPair = imageTransform.mapPoint(x, y)
        val mappedX = clampedPointPair[0]
        val mappedY = clampedPointPair[1]
        clampedPointPair[0] = clampedPointPair[0].coerceIn(cropRect2.left, cropRect2.right)
        clampedPointPair[1] = clampedPointPair[1].coerceIn(cropRect2.top, cropRect2.bottom)
        clampedX = clampedPointPair[0] != mappedX
        clampedY = clampedPointPair[1] != mappedY
        imageTransform.getRotationMatrix().mapPoints(clampedPointPair)
        return false
    }

    /**
     * Returns the input x when no clamp is needed. Otherwise it takes the clamped x and shifts it
     * by getMinDeltaX times the change from the handle's original y. Example: clamped (50, 30),
     * original y 20 and slope 0.5 give 55.
     */
    fun adjustX(originalX: Float, handle: Int): Float {
        val originalY = imageTransform.getOriginalY(handle)
        if (!clampTouch(originalX, originalY, handle)) {
            val clampedPoint = imageTransform.getPointBuffer()
            return clampedPoint[0] + (getMinDeltaX() * (clampedPoint[1] - originalY))
        }
        return originalX
    }

    /**
     * Mirror of adjustX: the clamped y plus getMinDeltaY times the shift of the clamped x from the
     * handle's original x.
     */
    fun adjustY(originalY: Float, handle: Int): Float {
        val originalX = imageTransform.getOriginalX(handle)
        if (!clampTouch(originalX, originalY, handle)) {
            val clampedPoint = imageTransform.getPointBuffer()
            return clampedPoint[1] + (getMinDeltaY() * (clampedPoint[0] - originalX))
        }
        return originalY
    }

    /**
     * Lets updateAnchors replace a 0/0 ratio with 1 before taking its minimum; infinite ratios
     * stay infinite and never win it.
     */
    fun nanSafeAbs(value: Float): Float {
        if (value.isNaN()) return 1.0f
        return abs(value)
    }

    /**
     * True only when rect is non-empty and encloses container, with threshold slack on each side;
     * clampTouch passes cropRect2 as rect.
     */
    fun isRectWithin(rect: RectF, container: RectF, threshold: Float): Boolean {
        return rect.left < rect.right && rect.top < rect.bottom &&
                rect.left <= container.left + threshold && rect.top <= container.top + threshold &&
                rect.right >= container.right - threshold && rect.bottom >= container.bottom - threshold
    }

    /**
     * Pairs handle 0 with 2 and 1 with 3, which is the diagonal corner given the top-left,
     * top-right, bottom-right, bottom-left order used in dragEdge.
     */
    fun getOppositeEdge(handle: Int): FloatArray? {
        return imageTransform.getCornerPoint((handle + 2) % 4)
    }

    /**
     * Steps back around 0..3, so 0 wraps to 3; values outside that range return unchanged.
     */
    fun previousIndex(index: Int): Int {
        if (index !in 0..3) return index
        return (index + 3) % 4
    }

    /**
     * Steps forward around 0..3, so 3 wraps to 0.
     */
    fun nextIndex(index: Int): Int {
        if (index !in 0..3) return index
        return (index + 1) % 4
    }

    fun getCropRect2(): RectF {
        return cropRect2
    }

    fun getMinDeltaX(): Float {
        return if (clampedX) imageTransform.getTangent() else -imageTransform.getInverseTangent()
    }

    fun getMinDeltaY(): Float {
        return if (clampedX) imageTransform.getInverseTangent() else -imageTransform.getTangent()
    }

    /**
     * Moves the active corner while the opposite sides stay: handle 0 sets left and top, 1 top and
     * right, 2 right and bottom, 3 left and bottom. When clampMovement returns false, the anchor
     * arguments, which shadow the fields, replace the touch.
     */
    fun dragEdge(x: Float, y: Float, anchorX: Float, anchorY: Float, clampMovement: () -> Boolean) {
        val rect = cropRect
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom
        // A move is dropped if the corner would come within this distance of the far sides.
        // Example: handle width 40 plus offset 10 with right at 500 rejects x above 450 for handle
        // 0.
        val maxXOffset = getHandleWidth() + getOffsetX()
        val maxYOffset = getHandleHeight() + getOffsetY()
        when (activeHandle) {
            0 -> if (!(x + maxXOffset > right) && !(y + maxYOffset > bottom)) {
                if (!clampMovement()) {
                    setCropRect(anchorX, anchorY, right, bottom)
                } else {
                    setCropRect(x, y, right, bottom)
                }
            }
            1 -> if (!(x - maxXOffset < left) && !(y + maxYOffset > bottom)) {
                if (!clampMovement()) {
                    setCropRect(left, anchorY, anchorX, bottom)
                } else {
                    setCropRect(left, y, x, bottom)
                }
            }
            2 -> if (!(x - maxXOffset < left) && !(y - maxYOffset < top)) {
                if (!clampMovement()) {
                    setCropRect(left, top, anchorX, anchorY)
                } else {
                    setCropRect(left, top, x, y)
                }
            }
            3 -> if (!(x + maxXOffset > right) && !(y - maxYOffset < top)) {
                if (!clampMovement()) {
                    setCropRect(anchorX, top, right, anchorY)
                } else {
                    setCropRect(x, top, right, y)
                }
            }
        }
    }

    /**
     * Animates the box to the largest box of width/height ratio that fits centered in imageBounds.
     */
    fun animateRatio(ratio: Float, mDuration: Float, onAnimationEndListener: () -> Unit, onUpdate: ValueAnimator.AnimatorUpdateListener) {
        // Cancelling still delivers onAnimationEnd to the previous listener, which detaches its
        // update listener and runs its callback first.
        if (animator.isRunning()) {
            animator.cancel()
        }
        this.ratio = ratio
        // A non-positive ratio switches to free crop and ends at once, with no animation.
        if (ratio <= 0.0f) {
            setFreeCrop(true)
            onAnimationEndListener()
            return
        }
        setFreeCrop(false)
        var newWidth: Float = imageBounds.width()
        var newHeight: Float = imageBounds.height()
        // Keeps the full height when the width allows, otherwise the full width. Example: 1000x800
        // bounds with ratio 2 need width 1600, so the box becomes 1000x500 with 150 above and
        // below.
        val scaledWidth = newHeight * ratio
        if (newWidth >= scaledWidth) {
            newWidth = scaledWidth
        } else {
            newHeight = newWidth / ratio
        }
        val newLeft =
            imageBounds.left + (imageBounds.width() - newWidth) / 2.0f
        val newTop =
            imageBounds.top + (imageBounds.height() - newHeight) / 2.0f
        targetRect.set(newLeft, newTop, newWidth + newLeft, newHeight + newTop)
        RectUtils.INSTANCE.scaleRectF(targetRect, mDuration)
        startRect.set(cropRect)
        animator.addUpdateListener(onUpdate)
        LogUtils2.log("setRatio: " + startRect)
        // The listener removes itself and the update listener, so repeated calls do not stack
        // listeners on the shared animator.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                LogUtils2.log("setRatio: " + targetRect, this)
                animation.removeListener(this)
                animator.removeUpdateListener(onUpdate)
                onAnimationEndListener()
            }

            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
        // With animation off, end() jumps to the final value and fires onAnimationEnd immediately.
        if (!isAnimated) {
            animator.end()
        }
    }

    // Computes the anchor point on the diagonal from the opposite corner that keeps the crop box inside the image
    fun updateAnchors() {
        // The anchor lies on the diagonal from the opposite corner to the active one. A missing
        // corner, free crop, or a handle outside 0..3 leaves the anchors unchanged.
        val opposite = getOppositeEdge(activeHandle) ?: return
        val oppositeX = opposite[0]
        val oppositeY = opposite[1]
        val corner = imageTransform.getCornerPoint(activeHandle) ?: return
        val cornerX = corner[0]
        val cornerY = corner[1]
        val mapped = imageTransform.mapPoint(oppositeX, oppositeY)
        val startX = mapped[0]
        val startY = mapped[1]
        if (isFreeCrop()) return
        var handleIndex2 = activeHandle
        val radians = imageTransform.getRotation()
        if (handleIndex2 !in 0..3) return
        val rect = imageTransform.getTransformedRect()
        // A negative rotation shifts the handle to the next corner
        handleIndex2 = if (radians >= 0.0f) handleIndex2 else nextIndex(handleIndex2)
        val xDistRatio: Float
        val yDistRatio: Float
        val zDistRatio: Float
        // Each ratio divides the distance from the mapped opposite corner to a cropRect2 side by
        // its distance to the matching side of the transformed rect, for three sides picked by the
        // adjusted handle.
        when (handleIndex2) {
            0 -> {
                xDistRatio = (cropRect2.bottom - startY) / (rect.bottom - startY)
                yDistRatio = (cropRect2.left - startX) / (rect.left - startX)
                zDistRatio = (cropRect2.top - startY) / (rect.top - startY)
            }
            1 -> {
                xDistRatio = (cropRect2.left - startX) / (rect.left - startX)
                yDistRatio = (cropRect2.top - startY) / (rect.top - startY)
                zDistRatio = (cropRect2.right - startX) / (rect.right - startX)
            }
            2 -> {
                xDistRatio = (cropRect2.top - startY) / (rect.top - startY)
                yDistRatio = (cropRect2.right - startX) / (rect.right - startX)
                zDistRatio = (cropRect2.bottom - startY) / (rect.bottom - startY)
            }
            3 -> {
                xDistRatio = (cropRect2.right - startX) / (rect.right - startX)
                yDistRatio = (cropRect2.bottom - startY) / (rect.bottom - startY)
                zDistRatio = (cropRect2.left - startX) / (rect.left - startX)
            }
            else -> return
        }
        // The smallest ratio is the fraction along the diagonal, where 0 is the opposite corner.
        // Example: opposite (0, 0), corner (100, 80) and ratios 0.9, 0.6 and 1.2 put the anchor at
        // (60, 48).
        val distanceRatio = nanSafeAbs(xDistRatio).coerceAtMost(nanSafeAbs(yDistRatio)).coerceAtMost(nanSafeAbs(zDistRatio))
        anchorX = oppositeX + (cornerX - oppositeX) * distanceRatio
        anchorY = oppositeY + (cornerY - oppositeY) * distanceRatio
    }

    public override fun dragHandleTo(x: Float, y: Float) {
        // An unclamped free touch goes straight to CropOverlay, and a clamped one is passed on as
        // is when there is no rotation.
        if (isFreeCrop()) {
            if (clampTouch(x, y, activeHandle)) {
                super.dragHandleTo(x, y)
                return
            }
            val clampedX = imageTransform.getPointBuffer()[0]
            val clampedY = imageTransform.getPointBuffer()[1]
            if (imageTransform.getRotation() == 0.0f) {
                super.dragHandleTo(clampedX, clampedY)
                return
            } else {
                // With rotation, handles 0 and 2 adjust x along the previous handle and y along
                // the next one, while handles 1 and 3 do the reverse.
                val prev = previousIndex(activeHandle)
                val next = nextIndex(activeHandle)
                val calcX: Float
                val calcY: Float
                // calc by handle
                if (activeHandle == 0 || activeHandle == 2) {
                    calcX = adjustX(clampedX, prev)
                    calcY = adjustY(clampedY, next)
                } else {
                    calcX = adjustX(clampedX, next)
                    calcY = adjustY(clampedY, prev)
                }
                super.dragHandleTo(calcX, calcY)
            }
            return
        }

        // Fixed ratio: the touch is mapped between anchorStart and anchorEnd by
        // MatrixUtils.mapPointOnBounds, then follows the same corner rules as dragEdge.
        lastTouch.set(x, y)
        MatrixUtils.mapPointOnBounds(anchorStart, anchorEnd, lastTouch, mappedPoint)
        val mo: Float = mappedPoint.x
        val my = mappedPoint.y
        val ax = anchorX
        val ay = anchorY

        val rect = cropRect
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom
        val maxXOffset = getHandleWidth() + getOffsetX()
        val maxYOffset = getHandleHeight() + getOffsetY()

        // When the mapped point needs clamping, the corner snaps to the anchors from the last
        // updateAnchors call.
        when (activeHandle) {
            0 -> if (!(mo + maxXOffset > right) && !(my + maxYOffset > bottom)) {
                if (!clampTouch(mo, my, activeHandle)) {
                    setCropRect(ax, ay, right, bottom)
                } else {
                    setCropRect(mo, my, right, bottom)
                }
            }
            1 -> if (!(mo - maxXOffset < left) && !(my + maxYOffset > bottom)) {
                if (!clampTouch(mo, my, activeHandle)) {
                    setCropRect(left, ay, ax, bottom)
                } else {
                    setCropRect(left, my, mo, bottom)
                }
            }
            2 -> if (!(mo - maxXOffset < left) && !(my - maxYOffset < top)) {
                if (!clampTouch(mo, my, activeHandle)) {
                    setCropRect(left, top, ax, ay)
                } else {
                    setCropRect(left, top, mo, my)
                }
            }
            3 -> if (!(mo + maxXOffset > right) && !(my - maxYOffset < top)) {
                if (!clampTouch(mo, my, activeHandle)) {
                    setCropRect(ax, top, right, ay)
                } else {
                    setCropRect(mo, top, right, my)
                }
            }
        }
    }
}
