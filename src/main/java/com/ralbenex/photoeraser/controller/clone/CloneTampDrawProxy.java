/*
 * Clone-stamp controller that draws a source handle, a target handle, an arrow between them and an
 * action icon beside the target, and turns touches into handle moves or clone drags on the proxy.
 * onDragStart picks a handle by hit testing, onDragMove moves it, and onDragTransform ends the
 * move by clamping both points into the display rect and closing the edit; pressing the icon
 * instead starts a clone drag at the target. While the proxy mode is 2 the controller is erasing:
 * touches go to the superclass and drawing shows no handles. start registers the controller with
 * the proxy, installs a result filter and observes the mode, and stop undoes those steps.
 */
package com.ralbenex.photoeraser.controller.clone;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;
import androidx.compose.runtime.Stable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.unit.AndroidDensity_androidKt;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpRect;
import androidx.lifecycle.Observer;

import com.ralbenex.commont.drawable.BoundsFDrawable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;

import org.jetbrains.annotations.Nullable;

import unnamed.BitmapLayer;
import unnamed.CloneDrawBatch;
import unnamed.ImageWrapper;
import unnamed.LogUtils2;
import unnamed.NonNull2;
import unnamed.ObservableMatrix;
import unnamed.OrgDrawProxyView;

@StabilityInferred(parameters = 1)
public final class CloneTampDrawProxy extends CloneDrawProxyDelegate implements ObservableMatrix.ChangeListener {
    public static final int STABILITY = 0;
    /**
     * Compose's Offset.Unspecified (both coordinates NaN) as its packed long.
     */
    public static final long UNSPECIFIED_OFFSET = ((long) Float.floatToRawIntBits(Float.NaN) << 32) | (Float.floatToRawIntBits(Float.NaN) & 0xFFFFFFFFL);
    @NonNull2
    public final OrgDrawProxyView view;
    @NonNull2
    public final PointF sourcePoint;
    @NonNull2
    public final PointF targetPoint;
    @NonNull2
    public final PointF midPoint;
    public boolean started;
    public boolean erasing;
    /**
     * Each hitTestHandles call sets at most one of the source flag, the target flag and the icon's
     * selected state; onDragTransform and onCancel clear them.
     */
    public boolean sourceHandleActive;
    public boolean targetHandleActive;
    @NonNull2
    public final PointF initialSource;
    @NonNull2
    public final PointF initialTarget;
    @NonNull2
    public final float[] matrixValues = new float[2];
    @NonNull2
    public RectF bounds;
    /**
     * hitTest uses this as the minimum side of a square hit box, not as a radius; 30 dp is 60 px
     * at density 2.
     */
    public final float hitRadius;
    @NonNull2
    public final Observer<Integer> modeObserver;
    @ColorInt
    public final int strokeColor;
    public final float strokeWidth;
    public final float arrowSize;
    @Nullable
    public Function1<? super Boolean, Unit> eraseModeListener;
    @Nullable
    public BoundsFDrawable indicatorDrawable;
    @NonNull2
    public final CloneActionIcon actionIcon;
    @NonNull2
    public final PointF dragStart;
    @NonNull2
    public final PointF dragStartOffset;
    public final Density density;

    public CloneTampDrawProxy(@NonNull2 BaseCloneDrawProxy clone) {
        super(clone);
        this.density = AndroidDensity_androidKt.Density(clone.getContext());
        this.bounds = new RectF();
        this.actionIcon = new CloneActionIcon(clone.getContext(), this.density);
        this.view = clone.getView();
        this.sourcePoint = new PointF((float)this.view.getWidth() / 2.0F, (float)this.view.getHeight() / 2.0F);
        this.targetPoint = new PointF(this.sourcePoint.x + this.dpToPx((float)100), this.sourcePoint.y + this.dpToPx((float)100));
        this.midPoint = new PointF();
        this.initialSource = new PointF();
        this.initialTarget = new PointF();
        this.hitRadius = this.dpToPx((float)30);
        this.modeObserver = value -> this.setErasing(value == 2);
        this.strokeColor = Color.parseColor("#FF3D73FF");
        this.strokeWidth = this.dpToPx(1.6F);
        this.arrowSize = this.dpToPx((float)8);
        this.dragStart = new PointF();
        this.dragStartOffset = new PointF();
    }

    public static boolean hitTest$default(CloneTampDrawProxy proxy, float x, float y, PointF center, float handleRadius, float hitRadius, int mask, Object marker) {
        // Bit 16 of mask swaps in this controller's own hitRadius for the passed one; the other
        // bits and marker change nothing.
        return proxy.hitTest(x, y, center, handleRadius, (mask & 16) != 0 ? proxy.hitRadius : hitRadius);
    }

    public final PointF getIconPoint() {
        return this.actionIcon.getCenter();
    }

    /**
     * Range 0 to 100 turns 150 into 100 and -5 into 0.
     */
    private final float clampCoord(float value, float min, float max) {
        // An empty range leaves the value unchanged
        if (!(max < min)) {
            if (value < min) {
                return min;
            }
            if (value > max) {
                return max;
            }
        }
        return value;
    }

    public final long getIconSize() {
        // The high 32 bits hold the width's float bits and the low 32 bits hold the height's, as
        // updateIconPosition decodes them.
        return this.actionIcon.getSizePacked();
    }

    /**
     * Source wins over target; with neither flag set the icon centre is returned, which is also
     * the point an icon drag moves.
     */
    public final PointF getActiveHandle() {
        if (this.sourceHandleActive) {
            return this.sourcePoint;
        } else {
            return this.targetHandleActive ? this.targetPoint : this.getIconPoint();
        }
    }

    public final boolean isDragging() {
        if (this.erasing) {
            return true;
        }
        return this.sourceHandleActive || this.targetHandleActive || this.isIconPressed();
    }

    public final boolean isIconPressed() {
        return this.actionIcon.isSelected();
    }

    @Override
    public void setEraseModeListener(@Nullable Function1<? super Boolean, Unit> listener) {
        this.eraseModeListener = listener;
    }

    @Override
    public int getToolType() {
        return 1;
    }

    @Override
    public void setOnEraseModel(@Nullable Function1<? super Boolean, Unit> onEraseModel) {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onDragStart(@NonNull2 MotionEvent event, float x, float y) {
        if (this.erasing) {
            super.onDragStart(event, x, y);
            return;
        }
        this.getProxy().resetController();
        this.getProxy().refreshBounds();
        // An exact hit is tried before a 30 dp padded one, so a touch right on the source or
        // target is not taken by the icon's padded box, which is tested first. A miss on both
        // clears the clone path and ends the gesture.
        if (!this.hitTestHandles(x, y, 0.0F) && !this.hitTestHandles(x, y, this.hitRadius)) {
            this.getProxy().getClonePath().reset();
            return;
        }
        this.dragStart.set(x, y);
        this.dragStartOffset.set(this.getActiveHandle());
        // The midpoint stays fixed for the whole drag, so the mirror modes reflect around this
        // point and not the moving one.
        this.midPoint.x = (this.sourcePoint.x + this.targetPoint.x) / 2.0F;
        this.midPoint.y = (this.sourcePoint.y + this.targetPoint.y) / 2.0F;
        // Pressing the icon starts a clone drag anchored at the target and gives the proxy both
        // points before the edit begins.
        if (this.isIconPressed()) {
            this.getProxy().getClonePath().reset();
            this.getProxy().beginDrag(this.targetPoint.x, this.targetPoint.y);
            this.getProxy().updateMirrorPosition(this.sourcePoint.x, this.sourcePoint.y, this.targetPoint.x, this.targetPoint.y);
            this.beginEdit();
            return;
        }
        this.getProxy().resetController();
    }

    @Override
    public void onDragMove(@NonNull2 MotionEvent event, float x, float y) {
        if (this.erasing) {
            super.onDragMove(event, x, y);
            return;
        }
        if (this.isDragging()) {
            PointF handle = this.getActiveHandle();
            // New position = start position + finger travel: an offset of (740, 1160), a start
            // touch at (745, 1165) and the finger at (765, 1185) give (760, 1180).
            float newX = this.dragStartOffset.x + (x - this.dragStart.x);
            float newY = this.dragStartOffset.y + (y - this.dragStart.y);
            if (this.sourceHandleActive) {
                this.sourcePoint.set(newX, newY);
            } else if (this.targetHandleActive) {
                this.targetPoint.set(newX, newY);
                // The icon sits beside the target, so it follows a target move; a source move
                // leaves it in place.
                this.updateIconPosition();
            } else {
                // Dragging the icon moves both points together
                float dx = newX - handle.x;
                // Here handle is the current icon centre, so dx and dy are the step since the last
                // move, and source, target and icon all shift by it.
                float dy = newY - handle.y;
                this.sourcePoint.offset(dx, dy);
                this.targetPoint.offset(dx, dy);
                this.getIconPoint().offset(dx, dy);
                this.getProxy().dragTo(this.targetPoint.x, this.targetPoint.y);
                // Mode 1 reflects the source across the midpoint in x, 2 in y and 3 in both,
                // overwriting the shift just applied on those axes: midpoint x 640 and target x
                // 760 give source x 520.
                int mirrorMode = this.getProxy().getMirrorMode();
                if (mirrorMode == 1) {
                    this.mirrorCoords(this.targetPoint, this.midPoint, this.sourcePoint, true, false);
                } else if (mirrorMode == 2) {
                    this.mirrorCoords(this.targetPoint, this.midPoint, this.sourcePoint, false, true);
                } else if (mirrorMode == 3) {
                    this.mirrorCoords(this.targetPoint, this.midPoint, this.sourcePoint, true, true);
                }
            }
            this.view.invalidate();
        }
    }

    @Override
    public void onBrushSizeChanged(float intensity) {
        // updateIconPosition reads the paint's stroke width, so the icon is placed again after the
        // size is forwarded.
        super.onBrushSizeChanged(intensity);
        this.updateIconPosition();
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void onChanging(@NonNull2 Matrix matrix) {
    }

    /**
     * Centres the locate drawable on the point by translating the canvas by the gap between the
     * drawable's centre and the point, so the drawable's own bounds are never changed.
     */
    public final void drawHandle(Canvas canvas, boolean isSource) {
        BoundsFDrawable drawable = this.indicatorDrawable;
        if (drawable != null) {
            if (isSource) {
                // The source colour filter applies to this draw only and is removed again below,
                // so the target draws without it.
                drawable.setColorFilter(this.getProxy().getSourceColorFilter());
            }

            PointF point = isSource ? this.sourcePoint : this.targetPoint;
            RectF bounds = this.view.getRenderer().displayRect();
            float cx = point.x;
            float cy = point.y;
            // Only the source is drawn clamped into the display rect; the target is drawn where it
            // is.
            if (isSource) {
                cx = this.clampCoord(cx, bounds.left, bounds.right);
                cy = this.clampCoord(cy, bounds.top, bounds.bottom);
            }

            float dx = cx - drawable.getCenterX();
            float dy = cy - drawable.getCenterY();
            int save = canvas.save();
            canvas.translate(dx, dy);

            try {
                drawable.draw(canvas);
            } finally {
                canvas.restoreToCount(save);
            }

            if (isSource) {
                drawable.setColorFilter(null);
            }
        }
    }

    /**
     * Rotates the canvas about the target so that the source lies on the target's row to its left.
     * It then draws a line from the clamped source to the edge of the target disc, plus two
     * arrowhead strokes.
     */
    public final void drawArrow(Canvas canvas) {
        RectF bounds = this.view.getRenderer().displayRect();
        float sx = this.clampCoord(this.sourcePoint.x, bounds.left, bounds.right);
        float sy = this.clampCoord(this.sourcePoint.y, bounds.top, bounds.bottom);
        float tx = this.targetPoint.x;
        float ty = this.targetPoint.y;
        // r2 is the squared distance, so the overlap test below compares it with the squared
        // stroke width and needs no square root.
        float r2 = (float)Math.pow((double)(sx - tx), 2.0) + (float)Math.pow((double)(sy - ty), 2.0);
        float halfIcon = this.getProxy().getPaint().getStrokeWidth() / 2.0F;
        // No arrow while the two points overlap
        if (!(r2 < (float)Math.pow((double)(2.0F * halfIcon), 2.0))) {
            float angle = (float)Math.toDegrees(Math.atan2((double)ty - (double)sy, (double)tx - (double)sx));
            // The icon's own Paint is reconfigured for these strokes.
            Paint paint = this.actionIcon.getPaint();
            paint.setColor(this.strokeColor);
            paint.setStrokeWidth(this.strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            int save = canvas.save();
            canvas.rotate(angle, tx, ty);

            try {
                // Source (540, 960), target (740, 960), half stroke 20 and a 16 px arrow: angle 0,
                // line from x 540 to 720, head strokes from (720, 960) to (704, 944) and (704,
                // 976).
                float lineEnd = tx - halfIcon;
                canvas.drawLine(tx - (float)Math.sqrt((double)r2), ty, lineEnd, ty, paint);
                canvas.drawLine(lineEnd, ty, lineEnd - this.arrowSize, ty - this.arrowSize, paint);
                canvas.drawLine(lineEnd, ty, lineEnd - this.arrowSize, ty + this.arrowSize, paint);
            } finally {
                canvas.restoreToCount(save);
            }
        }
    }

    /**
     * Passes the icon with half its width, then source and target with half the paint's stroke
     * width, matching the radii the hit tests use.
     */
    public final void forEachHandle(Function2<? super PointF, ? super Float, Unit> action) {
        float iconRadius = Float.intBitsToFloat((int)(this.getIconSize() >> 32)) / 2.0F;
        float pointRadius = this.getProxy().getPaint().getStrokeWidth() / 2.0F;
        action.invoke(this.getIconPoint(), iconRadius);
        action.invoke(this.sourcePoint, pointRadius);
        action.invoke(this.targetPoint, pointRadius);
    }

    @Override
    public boolean isErasing() {
        return this.erasing;
    }

    @Override
    public boolean shouldHandleTouch(float x, float y) {
        // Returns true while erasing for any touch the superclass accepts. Otherwise it returns
        // true only when the touch is inside none of the three handles' padded boxes.
        if (!super.shouldHandleTouch(x, y)) {
            return false;
        } else if (this.erasing) {
            return true;
        } else {
            float iconRadius = Float.intBitsToFloat((int)(this.getIconSize() >> 32)) / 2.0F;
            float pointRadius = this.getProxy().getPaint().getStrokeWidth() / 2.0F;
            // Mask 16 gives each test this controller's hitRadius as its minimum box; the
            // non-short-circuit | still evaluates all three tests.
            boolean handleHit = hitTest$default(this, x, y, this.getIconPoint(), iconRadius, 0.0F, 16, null) | hitTest$default(this, x, y, this.sourcePoint, pointRadius, 0.0F, 16, null);
            return !(hitTest$default(this, x, y, this.targetPoint, pointRadius, 0.0F, 16, null) | handleHit);
        }
    }

    @Override
    public void onChanged(@NonNull2 Matrix matrix) {
        if (!this.erasing) {
            // While not erasing, the stored positions are mapped through the view's current draw
            // matrix back to screen points, then the midpoint and icon are rebuilt.
            this.mapInitialSource(this.initialSource, this.sourcePoint);
            this.mapInitialSource(this.initialTarget, this.targetPoint);
            this.midPoint.x = (this.sourcePoint.x + this.targetPoint.x) / 2.0F;
            this.midPoint.y = (this.sourcePoint.y + this.targetPoint.y) / 2.0F;
            this.updateIconPosition();
        }
    }

    @Override
    public void drawContent(@NonNull2 Canvas canvas, @NonNull2 Matrix matrix, @Nullable ImageWrapper bitmap) {
        BaseCloneDrawProxy proxy = this.getProxy();
        if (bitmap != null) {
            if (this.erasing) {
                this.drawErase(proxy, canvas, matrix, bitmap);
            } else {
                this.drawNormal(proxy, canvas, matrix, bitmap);
            }
        }
    }

    @Override
    public void onDragTransform(@NonNull2 MotionEvent event, float focusX, float focusY) {
        // Stores the current screen handles through the proxy transform so that onChanged can
        // map them back.
        this.mapInitialTarget(this.sourcePoint, this.initialSource);
        this.mapInitialTarget(this.targetPoint, this.initialTarget);
        if (this.erasing) {
            super.onDragTransform(event, focusX, focusY);
        } else {
            // End of a handle or icon move. Only an icon drag is forwarded to the superclass, with
            // the target as its focus. Then every flag clears, both points are clamped into the
            // display rect, and finishEdit fires onEndEdit only if an icon press began an edit.
            if (this.isDragging()) {
                if (this.isIconPressed()) {
                    super.onDragTransform(event, this.targetPoint.x, this.targetPoint.y);
                }

                this.setIconPressed(false);
                this.sourceHandleActive = false;
                this.targetHandleActive = false;
                RectF bounds = this.view.getRenderer().displayRect();
                // A target at x 1200 with a display rect whose right edge is 1080 ends at 1080.
                float clampedTargetX = this.clampCoord(this.targetPoint.x, bounds.left, bounds.right);
                float clampedTargetY = this.clampCoord(this.targetPoint.y, bounds.top, bounds.bottom);
                float clampedSourceX = this.clampCoord(this.sourcePoint.x, bounds.left, bounds.right);
                float clampedSourceY = this.clampCoord(this.sourcePoint.y, bounds.top, bounds.bottom);
                this.targetPoint.set(clampedTargetX, clampedTargetY);
                this.sourcePoint.set(clampedSourceX, clampedSourceY);
                this.updateIconPosition();
                this.finishEdit();
            }
        }
    }

    public float getDensity() {
        return this.density.getDensity();
    }

    public float getFontScale() {
        return this.density.getFontScale();
    }

    /**
     * dp in pixels at this view's density.
     */
    public final float dpToPx(float dp) {
        return dp * this.density.getDensity();
    }

    @Override
    public void onCancel() {
        // A cancelled move leaves the handles where they are and stores them as onDragTransform
        // does; the superclass cancel runs in both modes.
        if (!this.erasing) {
            this.sourceHandleActive = false;
            this.targetHandleActive = false;
            this.setIconPressed(false);
            this.mapInitialTarget(this.sourcePoint, this.initialSource);
            this.mapInitialTarget(this.targetPoint, this.initialTarget);
        }

        super.onCancel();
    }



    @Override
    public void start() {
        // Mode 2 means erasing. Any other mode, or none, starts in clone mode, and selectMode is
        // passed 1.
        Integer value = this.getModeLiveData().getValue();
        this.setErasing(value != null && value.intValue() == 2);
        this.selectMode(!this.erasing ? 1 : 2);
        BoundsFDrawable drawable = this.getProxy().getLocateDrawable();
        this.indicatorDrawable = drawable;
        if (drawable != null) {
            this.bounds.set(drawable.getBoundsF());
        }

        this.updateIconPosition();
        this.getProxy().addChild(this);
        this.started = true;
        // The step keeps its first three fields and gets Unspecified as its offset.
        this.getProxy().setResultFilter(batch -> batch.copy(batch.getMaskKey(), batch.getProxies(), batch.getOptions(), UNSPECIFIED_OFFSET));
        // The observer is registered last. LiveData hands the current value to a new observer once
        // the lifecycle is started, and setErasing calls the listener only when the value differs.
        this.getProxy().getModeState().observe(this.getProxy().getLifecycleOwner(), this.modeObserver);
    }

    @Override
    public void stop() {
        // Undoes start step by step: the bounds go back on the drawable, the controller leaves the
        // proxy, and the filter and observer are removed.
        BoundsFDrawable drawable = this.indicatorDrawable;
        if (drawable != null) {
            drawable.setBoundsFromRect(this.bounds);
        }

        this.indicatorDrawable = null;
        this.getProxy().removeChild(this);
        this.getProxy().setResultFilter(null);
        this.getProxy().getModeState().removeObserver(this.modeObserver);
    }












    /**
     * Tests icon, source and target in that order and sets the flag of the first hit only; it
     * never clears flags.
     */
    public final boolean hitTestHandles(float x, float y, float hitRadius) {
        float iconRadius = Float.intBitsToFloat((int)(this.getIconSize() >> 32)) / 2.0F;
        float pointRadius = this.getProxy().getPaint().getStrokeWidth() / 2.0F;
        if (this.hitTest(x, y, this.getIconPoint(), iconRadius, hitRadius)) {
            this.setIconPressed(true);
            return true;
        } else if (this.hitTest(x, y, this.sourcePoint, pointRadius, hitRadius)) {
            this.sourceHandleActive = true;
            return true;
        } else if (this.hitTest(x, y, this.targetPoint, pointRadius, hitRadius)) {
            this.targetHandleActive = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reflects source across center into target on the chosen axes: center x 640 and source x 760
     * give target x 520. An axis that is not chosen keeps target's value.
     */
    public final void mirrorCoords(PointF source, PointF center, PointF target, boolean mirrorX, boolean mirrorY) {
        if (mirrorX || mirrorY) {
            if (mirrorX) {
                target.x = center.x + (center.x - source.x);
            }

            if (mirrorY) {
                target.y = center.y + (center.y - source.y);
            }
        }
    }

    /**
     * Both coordinates are copied into the scratch array before mapping, so to and from may be the
     * same point.
     */
    public final void mapPointTo(Matrix matrix, PointF to, PointF from) {
        float[] values = this.matrixValues;
        values[0] = from.x;
        values[1] = from.y;
        matrix.mapPoints(values);
        float[] mappedValues = this.matrixValues;
        to.x = mappedValues[0];
        to.y = mappedValues[1];
    }

    public final void mapInitialSource(PointF source, PointF target) {
        this.mapPointTo(this.view.getDrawMatrix(), target, source);
    }

    /**
     * mapInitialSource maps through the view's draw matrix, and this one through the proxy's
     * transform; each writes its first point's image into its second.
     */
    public final void mapInitialTarget(PointF source, PointF target) {
        this.mapPointTo(this.getProxy().getTransform(), target, source);
    }

    /**
     * Layer order: image, mask layer, clone layer when a clone path exists, then source and target
     * handles, arrow and icon on top.
     */
    public final void drawNormal(BaseCloneDrawProxy clone, Canvas canvas, Matrix drawMatrix, ImageWrapper bitmap) {
        bitmap.draw(canvas, drawMatrix, clone.getPaint());
        BitmapLayer maskCanvas = clone.getMaskLayer();
        if (maskCanvas != null) {
            maskCanvas.draw(canvas, drawMatrix, clone.getPaint());
        }

        if (!clone.getClonePath().isEmpty()) {
            clone.drawCloneLayer(canvas, drawMatrix, bitmap, clone.getPaint());
        }

        this.drawHandle(canvas, true);
        this.drawHandle(canvas, false);
        this.drawArrow(canvas);
        this.actionIcon.draw(canvas);
    }

    /**
     * No handles here. The mask goes through drawMaskedLayer when a clone path exists, and the
     * locate ring is drawn only when a mask layer exists.
     */
    public final void drawErase(BaseCloneDrawProxy clone, Canvas canvas, Matrix drawMatrix, ImageWrapper bitmap) {
        bitmap.draw(canvas, drawMatrix, clone.getPaint());
        BitmapLayer maskCanvas = clone.getMaskLayer();
        if (maskCanvas != null) {
            if (clone.getClonePath().isEmpty()) {
                maskCanvas.draw(canvas, drawMatrix, clone.getPaint());
            } else {
                clone.drawMaskedLayer(canvas, drawMatrix, maskCanvas, clone.getPaint());
            }

            clone.drawLocateRing(canvas);
        }
    }

    public final void setErasing(boolean erasing) {
        // Switches the logger settings for this message and restores them afterwards
        LogUtils2 logUtils = LogUtils2.INSTANCE;
        int stackOffset = logUtils.getConfig().getStackOffset();
        if (logUtils.getConfig().isEnabled()) {
            int previousOffset;
            int previousType;
            synchronized (logUtils.getConfig()) {
                previousOffset = logUtils.getConfig().getStackOffset();
                previousType = logUtils.getConfig().getDepth();
            }
            logUtils.getConfig().setStackOffset(stackOffset);
            logUtils.getConfig().setDepth(8);
            try {
                LogUtils2.log("isErase change: " + erasing);
            } catch (Throwable e) {
                synchronized (logUtils.getConfig()) {
                    // The settings are restored only if they still hold what this method set, so a
                    // change made meanwhile elsewhere is kept; on a throw the same restore runs
                    // before the rethrow.
                    if (logUtils.getConfig().getStackOffset() == stackOffset && logUtils.getConfig().getDepth() == 8) {
                        logUtils.getConfig().setStackOffset(previousOffset);
                        logUtils.getConfig().setDepth(previousType);
                    }
                }
                throw e;
            }
            synchronized (logUtils.getConfig()) {
                if (logUtils.getConfig().getStackOffset() == stackOffset && logUtils.getConfig().getDepth() == 8) {
                    logUtils.getConfig().setStackOffset(previousOffset);
                    logUtils.getConfig().setDepth(previousType);
                }
            }
        }

        // The listener hears only real changes and runs before the field is updated, so isErasing
        // still returns the old value inside it.
        if (erasing != this.erasing) {
            Function1<? super Boolean, Unit> listener = this.eraseModeListener;
            if (listener != null) {
                listener.invoke(erasing);
            }
        }

        this.erasing = erasing;
        this.view.invalidate();
    }

    public final void setIconPressed(boolean pressed) {
        this.actionIcon.setSelected(pressed);
    }

    public final void updateIconPosition() {
        // The icon centre sits past the target's stroke edge by a quarter of the icon size: target
        // (740, 1160), stroke 40 and a 48 by 48 icon give (772, 1192).
        this.getIconPoint().x = this.targetPoint.x + this.getProxy().getPaint().getStrokeWidth() / 2.0F + Float.intBitsToFloat((int)(this.getIconSize() >> 32)) / 4.0F;
        this.getIconPoint().y = this.targetPoint.y + this.getProxy().getPaint().getStrokeWidth() / 2.0F + Float.intBitsToFloat((int)(this.getIconSize() & 4294967295L)) / 4.0F;
    }

    public final boolean hitTest(float x, float y, PointF center, float handleRadius, float hitRadius) {
        // The hit box is at least hitRadius wide around the handle
        float width = RangesKt.coerceAtLeast(2.0F * handleRadius, hitRadius);
        float height = RangesKt.coerceAtLeast(2.0F * handleRadius, hitRadius);
        // handleRadius 10 and hitRadius 60 give a 60 px box from center - 30 to center + 30; with
        // hitRadius 0 the box is 20 px.
        float left = center.x - width / 2.0F;
        float right = center.x + width / 2.0F;
        float top = center.y - height / 2.0F;
        float bottom = center.y + height / 2.0F;
        // Edges count as hits, and a box of zero or negative size never hits.
        return !(width <= 0.0F) && !(height <= 0.0F) && x >= left && x <= right && y >= top && y <= bottom;
    }
}
