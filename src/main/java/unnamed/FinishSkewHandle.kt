/*
 * Draws a corner handle that switches a skew mode on and off for a sticker and, while active,
 * drives perspective skewing of its container. Activating registers this object as touch and draw
 * listener on every handle of the container. onPress then picks the pressed handle's corner and
 * configures a SkewConstraint, and onDrag clamps the point, moves that corner and rebuilds the
 * container matrix by mapping the untransformed corners in polyPoints onto the current corners.
 * The icon and constraint are cached in the controller's extras, so handles sharing a controller
 * share them.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.ralbenex.commont.R
import unnamed.StickerContainer.StickerController

class FinishSkewHandle(
    offsetX: Float,
    offsetY: Float,
    stickerController: StickerController,
    controlledDrawable: ControlledDrawable
) :
    ShadowedDrawableMarker(offsetX, offsetY, stickerController, controlledDrawable),
    TransformableShape.TouchListener,
    TransformableShape.DrawListener {

    private val shadowDx2 = 0F
    private val shadowDy2 = SizeUtils.toPx(4)
    private val shadowRadius2 = SizeUtils.toPx(6)
    private val shadowColor2 = Color.parseColor("#2A000000");

    private val offsetX = offsetX
    private val offsetY = offsetY
    /**
     * Corner index moved on drag; it starts at 1 from getCircleSize and is replaced in onPress by
     * the pressed handle's own value.
     */
    private var handleType = getCircleSize();
    override fun getCircleSize(): Int = 1

    /**
     * Skew-mode flag, flipped by onReleaseUnhandled; while true, containsPoint also tests the
     * corner-3 hit area.
     */
    private var active = false;

    private val finishSkewKey = "finishSkewKey";
    private val constraintKey = "rangKey";
    private val iconLazy = lazy { loadIcon(stickerController, this) };
    val icon by iconLazy;

    private val constraintLazy = lazy { loadConstraint(stickerController, this, controlledDrawable) };
    val constraint by constraintLazy;

    // Corners of the untransformed content: (0,0), (w,0), (0,h), (w,h).
    private val polyPoints: FloatArray = FloatArray(controlledDrawable.corners.size)
        .apply {
            set(0, 0F)
            set(1, 0F)

            set(2, controlledDrawable.width.toFloat())
            set(3, 0F)

            set(4, 0F)
            set(5, controlledDrawable.height.toFloat())

            set(6, controlledDrawable.width.toFloat())
            set(7, controlledDrawable.height.toFloat())
        }

    /** Re-reads the layer's size into the untransformed corners, after its bitmap changed. */
    fun refresh() {
        // Only the width and height slots change; the zero coordinates of the four corners stay
        // fixed.
        polyPoints[2] = container.width.toFloat()
        polyPoints[5] = container.height.toFloat()
        polyPoints[6] = container.width.toFloat()
        polyPoints[7] = container.height.toFloat()
    }

    fun deactivate() {
        if (!active) {
            return;
        }
        active = false;
        // Detaching from every handle stops them routing presses, drags and drawing here.
        container.handles.forEach {
            it.touchListener = null;
            it.drawListener = null;
        }
    }

    fun activate() {
        active = true;
        container.handles.forEach {
            it.touchListener = this;
            it.drawListener = this;
        }
    }

    init {
        // Moves the bounds using the point (width, 0), which is corner 1 of polyPoints.
        moveRectCenter(bounds, controlledDrawable.width.toFloat(), 0F)
    }

    override fun onPress(shape: TransformableShape, x: Float, y: Float) {
        // Only ShadowedDrawableMarker handles report a corner index. The shared constraint is
        // pointed at this container before configure, because another sticker on the same
        // controller may have created it or used it last.
        if (shape !is ShadowedDrawableMarker) return;
        handleType = shape.getCircleSize();
        constraint.host = container;
        constraint.configure(handleType);
    }

    override fun onDrag(shape: TransformableShape, x: Float, y: Float) {
        // Order matters: the corner is set before setPolyToPoly, so the matrix maps the four
        // untransformed corners onto corners that include the one just dragged. The container then
        // takes a copy of that matrix.
        val point = constraint.constrainPoint(x, y);
        container.setCorner(handleType, point.x, point.y);

        transform.matrix.setPolyToPoly(polyPoints, 0, container.corners, 0, 4);
        container.matrix.set(transform.matrix);
    }


    override fun onRelease(shape: TransformableShape, x: Float, y: Float) {
    }

    override fun draw(shape: TransformableShape, canvas: Canvas, paint: Paint, rect: RectF) {
        // Every handle gets the white shadowed circle; the shadow is cleared so later drawing with
        // the shared paint has none.
        paint.style = Paint.Style.FILL;
        paint.color = Color.WHITE;
        paint.setShadowLayer(shadowRadius2, shadowDx2, shadowDy2, shadowColor2);
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2F, paint);
        paint.clearShadowLayer();

        if (shape !is ScaleControl) return;

        transform.pointValues[0] = bounds.centerX() + offsetX;
        transform.pointValues[1] = bounds.centerY() + offsetY;
        container.matrix.mapPoints(transform.pointValues);

        val drawable = icon;
        drawable?.run {
            // The icon fills the handle rect shifted by the offsets; for a 40-pixel rect centred
            // at (100, 100) with offsets (10, 0), its bounds are (90, 80, 130, 120).
            setBounds(
                (offsetX + rect.centerX() - rect.width() * 0.5F).toInt(),
                (offsetY + rect.centerY() - rect.height() * 0.5F).toInt(),
                (offsetX + rect.centerX() + rect.width() * 0.5F).toInt(),
                (offsetY + rect.centerY() + rect.height() * 0.5F).toInt()
            );
            draw(canvas);
        };
    }

    override fun containsPoint(x: Float, y: Float): Boolean {
        if (!active) return super.containsPoint(x, y);

        // In skew mode, a touch near corner 3 plus the offsets counts as a hit and clears this
        // handle's own touchListener, so the press is not routed back here.
        container.fillCornerPoint(3, transform.point);
        if (isInside(x, y, transform.point.x + offsetX, transform.point.y + offsetY)) {
            touchListener = null;
            return true;
        };
        return super.containsPoint(x, y);
    }

    /**
     * A tap that no handle handled switches skew mode on or off.
     */
    override fun onReleaseUnhandled(x: Float, y: Float) {
        if (active) {
            deactivate();
        } else {
            activate();
        }
    }

    override fun onDragUnhandled(x: Float, y: Float) {
    }

    override fun onPressUnhandled(x: Float, y: Float) {
    }

    companion object {
        private fun loadIcon(stickerController: StickerController, handle: FinishSkewHandle): Drawable? {
            // Only a non-null drawable is cached, so a missing resource is looked up again on the
            // next call.
            if (stickerController.extras.containsKey(handle.finishSkewKey).not()) {
                val drawable = stickerController.container.getDrawableById(R.drawable.ic_finish_skew);

                if (null != drawable) {
                    stickerController.extras[handle.finishSkewKey] = drawable;
                }
                return drawable;
            } else {
                return stickerController.extras[handle.finishSkewKey] as Drawable;
            }
        }

        private fun loadConstraint(stickerController: StickerController, handle: FinishSkewHandle, controlledDrawable: ControlledDrawable): SkewConstraint {
            // The first handle to ask builds the constraint with its own drawable; later callers
            // get that instance, and onPress resets its host before use.
            if (stickerController.extras.containsKey(handle.constraintKey).not()) {
                val constraint = SkewConstraint(controlledDrawable);

                stickerController.extras[handle.constraintKey] = constraint;
                return constraint;
            } else {
                return stickerController.extras[handle.constraintKey] as SkewConstraint;
            }
        }
    }

    /**
     * Limits a dragged corner, with corners numbered as in polyPoints. For corner i, its two
     * neighbours A and C and the opposite corner B form a triangle. The corner must stay on its
     * starting side of AC and of the lines BA and BC, each shifted by plus or minus unitOffset
     * according to that side. Points outside this region are projected onto AC, or onto a side
     * line and clamped at A or C.
     */
    class SkewConstraint(host: ControlledDrawable) {
        var host = host;
        val unitOffset = 1F;

        lateinit var leftLine: Line;
        lateinit var centerLine: Line;
        lateinit var rightLine: Line;

        var leftSide = true;
        var centerSide = true;
        var rightSide = true;

        var minX = 0F;
        var maxX = 0F;
        var minY = 0F;
        var maxY = 0F;

        lateinit var direction: DirectionVector
        lateinit var leftDirection: DirectionVector;
        lateinit var rightDirection: DirectionVector;

        val result = PointF();
        val pointA = PointF();
        val pointB = PointF();
        val pointC = PointF();

        fun constrainPoint(x: Float, y: Float): PointF {
            // A point inside all three half-planes is kept as is.
            if (isWithinBounds(x, y)) {
                result.set(x, y);
                return result;
            }

            centerLine.projectInto(x, y, result);


            // The box spans A and C, so a projection inside it lies on the segment between them.
            if (result.x in minX..maxX && result.y in minY..maxY) {
                return result;
            }

            // A projection past C along A to C slides along line CB and snaps to C if it falls
            // back toward B; otherwise the same is done with line BA and corner A.
            if (direction.isSameDirection(result.x - pointA.x, result.y - pointA.y)) {
                rightLine.projectInto(x, y, result);

                if (!rightDirection.isSameDirection(result.x - pointC.x, result.y - pointC.y)) {
                    result.set(pointC);
                }
            } else {
                leftLine.projectInto(x, y, result);

                if (!leftDirection.isSameDirection(result.x - pointA.x, result.y - pointA.y)) {
                    result.set(pointA)
                }
            }

            return result;
        }

        fun isWithinBounds(x: Float, y: Float): Boolean {
            if (leftLine.isAbove(x, y) != leftSide) return false;
            if (centerLine.isAbove(x, y) != centerSide) return false;
            if (rightLine.isAbove(x, y) != rightSide) return false;
            return true;
        }

        fun configure(i: Int) {
            // For i = 1 the chain gives A = corner 0, B = corner 2 and C = corner 3. A and C
            // neighbour the dragged corner and B is opposite it in the polyPoints layout.
            val firstIndex = rotateIndex(i);
            host.fillCornerPoint(firstIndex, pointA);

            val secondIndex = rotateIndex(firstIndex);
            host.fillCornerPoint(secondIndex, pointB);

            val thirdIndex = rotateIndex(secondIndex);
            host.fillCornerPoint(thirdIndex, pointC);
            leftLine = Line.fromPoints(pointA, pointB);
            centerLine = Line.fromPoints(pointA, pointC);
            rightLine = Line.fromPoints(pointC, pointB);

            // The sides are read from the corner's position before the drag, which fixes the
            // allowed half-planes for this press.
            val corner = host.getCornerPoint(i);
            leftSide = leftLine.isAbove(corner.x, corner.y);
            centerSide = centerLine.isAbove(corner.x, corner.y);
            rightSide = rightLine.isAbove(corner.x, corner.y);
            leftLine = leftLine.shift(signedOffset(leftSide));
            centerLine = centerLine.shift(signedOffset(centerSide));
            rightLine = rightLine.shift(signedOffset(rightSide));
            // The intersections rebuild A, B and C as the vertices of the shifted triangle, so the
            // clamps in constrainPoint use the shifted points.
            leftLine.intersectInto(centerLine, pointA);
            leftLine.intersectInto(rightLine, pointB);
            rightLine.intersectInto(centerLine, pointC);
            val ax = pointA.x;
            val cx = pointC.x;

            when {
                ax < cx -> {
                    minX = ax;
                    maxX = cx;
                }

                else -> {
                    minX = cx;
                    maxX = ax;
                }
            }
            val ay = pointA.y;
            val cy = pointC.y;

            when {
                ay < cy -> {
                    minY = ay;
                    maxY = cy;
                }

                else -> {
                    minY = cy;
                    maxY = ay;
                }
            }
            direction = DirectionVector(pointA, pointC);
            leftDirection = DirectionVector(pointB, pointA);
            rightDirection = DirectionVector(pointB, pointC);
        }

        fun signedOffset(positive: Boolean): Float = if (positive) unitOffset else (-unitOffset);

        // Previous corner index; undoes rotateIndex.
        fun inverseIndex(i: Int): Int = when (i) {
            0 -> 1;
            1 -> 3;
            2 -> 0;
            3 -> 2;
            else -> {
                Preconditions.failWithMessage("not such type ", i);
                0
            }
        };

        // Next corner index in rotation order.
        fun rotateIndex(i: Int): Int = when (i) {
            0 -> 2;
            1 -> 0;
            2 -> 3;
            3 -> 1;
            else -> {
                Preconditions.failWithMessage("not such type ", i)
                0
            }
        };
    }
}
