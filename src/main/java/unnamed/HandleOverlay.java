/*
 * Draws a mesh-warped bitmap with two draggable handles on top, and turns touch gestures into
 * handle moves while subclasses supply the geometry. Bitmap, paint, matrices and mesh buffers all
 * come from the shared MaskMeshDrawer, so changes made here show up in that state. A drag starts
 * in onSelectAt when hitTest accepts a handle. It continues through onDragMove and onDragEnd,
 * which call moveHandle, and each step repaints through the view proxy. drawOverlay paints the
 * bitmap through transform and then matrix, and, unless hidden, a drag highlight and both handles.
 * applyTransform folds a pending rotation into transform and snapshots the handle positions.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.annotation.FloatRange;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public abstract class HandleOverlay implements TouchListener {
  @NonNull2
  public Handle getStartHandle() {
    return this.startHandle;
  }

  @NonNull2
  public Handle getEndHandle() {
    return this.endHandle;
  }

  public abstract void moveHandle(@NonNull2 Handle handle, float x, float y, @NonNull2 RectF event);

  public abstract void setRotation(@FloatRange(from = -50.0, to = 50.0) float viewWidth);

  public abstract void computeBounds(@NonNull2 RectF bounds);

  public abstract void updateBounds();

  public abstract boolean hitTest(@NonNull2 Handle handle, float x, float y);


  @NonNull2
  public final OrgDrawProxyView invalidator;
  @Nullable
  public final Bitmap bitmap;
  @NonNull2
  public final Paint paint;
  @NonNull2
  public final Matrix matrix;
  @NonNull2
  public final ObservableMatrix transform;

  @NonNull2
  public final RectF bounds;

  /**
   * Reused on each frame by drawSelection to hold the intersection of the clip and the bounds.
   */
  @NonNull2
  public final RectF scratch;

  /**
   * Set by applyTransform when it folds a nonzero angle into transform; together with angle it
   * decides isModified.
   */
  public boolean transformed;
  /**
   * Rotation that has not yet been folded into transform; applyTransform resets it to zero.
   */
  public float angle;
  @NonNull2
  public final MaskMeshDrawer state;
  /**
   * Refilled by computeBounds each time getClipBounds is called.
   */
  @NonNull2
  public final RectF clipBounds = new RectF();
  @NonNull2
  public final Handle startHandle;
  @NonNull2
  public final Handle endHandle;
  public boolean hidden;
  public boolean dragging;
  /**
   * The handle that onSelectAt picked, or null when the last touch hit neither handle.
   */
  @Nullable
  public Handle selected;

  public HandleOverlay(@NonNull2 MaskMeshDrawer state) {
    super();
    this.state = state;
    this.invalidator = state.getSource();
    this.bitmap = state.getBitmap();
    this.paint = state.getBitmapPaint();
    this.transform = state.getRectMatrix();
    this.matrix = state.getMatrix();
    this.startHandle = new Handle(state.getTriangleDrawable());
    this.endHandle = new Handle(state.getTriangleDrawable());
    this.bounds = new RectF();
    this.scratch = new RectF();
  }

  private final void drawHandles(Canvas canvas, Paint paint) {
    getStartHandle().draw(canvas, paint);
    getEndHandle().draw(canvas, paint);
  }

  private final void drawSelection(Canvas canvas) {
    if (!(this.dragging)) {
      return;
    }
    RectF clipBounds = getClipBounds();
    // setIntersect returns false and leaves scratch untouched when the rectangles do not overlap;
    // in that case only the frame is drawn.
    boolean did = this.scratch.setIntersect(clipBounds, this.bounds);
    if (did) {
      MaskMeshDrawer maskMeshDrawer = this.state;
      Paint selectionPaint = maskMeshDrawer.getPathHelper().getPaint();
      // The paint belongs to the path helper, so its style and colour are saved and put back to
      // leave its other users unaffected.
      Paint.Style oldStyle = selectionPaint.getStyle();
      int color = selectionPaint.getColor();
      selectionPaint.setStyle(Paint.Style.FILL);
      selectionPaint.setColor(this.state.getHighlightColor());
      canvas.drawRect(this.scratch, selectionPaint);
      selectionPaint.setStyle(oldStyle);
      selectionPaint.setColor(color);
    }
    this.state.getPathHelper().drawFrame(canvas, clipBounds);
  }

  public final float clamp(float x, float min, float max) {
    if (x < min) {
      return min;
    } else if (x > max) {
      return max;
    } else {
      return x;
    }
  }

  public final void setTransformed(boolean transformed) {
    this.transformed = transformed;
  }

  @Override
  public void cancelDrag() {
    this.dragging = false;
    this.invalidate();
  }

  @Override
  public /* open */ boolean onInterceptDraw(
      @NonNull2 Canvas canvas,
      @NonNull2 Matrix viewMatrix,
      @Nullable ImageWrapper bitmap) {
    return TouchListener.super.onInterceptDraw(canvas, viewMatrix, bitmap);
  }

  public void hide() {
    this.hidden = true;
    this.invalidate();
  }

  public void show() {
    this.hidden = false;
    this.invalidate();
  }

  public final void setAngle(float anim) {
    this.angle = anim;
  }

  @Override
  public void onTouchDown(@NonNull2 MotionEvent e) {
    TouchListener.super.onTouchDown(e);
  }

  public final void setSelected(@Nullable Handle v) {
    this.selected = v;
  }

  @Override
  public boolean onDown(@NonNull2 MotionEvent e) {
    return TouchListener.super.onDown(e);
  }

  @Override
  public void onSingleTap(@NonNull2 MotionEvent e) {
    TouchListener.super.onSingleTap(e);
  }

  @Override
  public void onScroll(@NonNull2 MotionEvent e, float x, float y) {
    TouchListener.super.onScroll(e, x, y);
  }

  @Override
  public void onShowPress(@NonNull2 MotionEvent e) {
    TouchListener.super.onShowPress(e);
  }

  @Override
  public boolean isModified() {
    // A zero angle with transformed false counts as unmodified, for example right after
    // construction.
    return this.transformed || this.angle != 0.0f;
  }

  @Override
  public boolean onDoubleTapEvent(@NonNull2 MotionEvent e) {
    return TouchListener.super.onDoubleTapEvent(e);
  }

  @NonNull2
  public final float[] mapPoint(float x, float y, @NonNull2 Matrix matrix) {
    // The point is mapped in place in the buffer that state supplies, and that same array is
    // returned.
    float[] point = this.state.getPointBuffer();
    point[0] = x;
    point[1] = y;
    matrix.mapPoints(point);
    return point;
  }

  @Override
  public void onSelectAt(@NonNull2 MotionEvent e, float x, float y) {
    // Clearing first means a miss leaves nothing selected. The start handle is tested first, so it
    // wins when a touch hits both handles.
    this.selected = null;
    if (hitTest(this.getStartHandle(), x, y)) {
      this.selected = this.getStartHandle();
    } else if (hitTest(this.getEndHandle(), x, y)) {
      this.selected = this.getEndHandle();
    }
    this.dragging = this.selected != null;
    if (this.dragging) {
      // Bounds are refreshed at drag start so that drawSelection highlights the current warped
      // area.
      computeTransformedBounds();
      this.invalidate();
    }
  }

  public final void drawTransformedBitmap(Canvas canvas) {
    Bitmap bitmap = this.bitmap;
    if (bitmap == null) {
      return;
    }
    final Matrix matrix = this.matrix;
    // restoreToCount in the finally block keeps the two concatenated matrices from leaking into
    // later drawing, even if the mesh draw throws. Concatenating matrix before transform means
    // points pass through transform first, the same order computeTransformedBounds uses.
    int count = canvas.save();
    canvas.concat(matrix);
    try {
      canvas.concat(this.transform);
      // Draws a grid of meshWidth by meshHeight cells, reading (meshWidth+1)*(meshHeight+1) x,y
      // pairs from the start of the mesh points, with no per-vertex colours.
      canvas.drawBitmapMesh(bitmap, this.state.getMeshWidth(), this.state.getMeshHeight(), this.state.getMeshPoints(),
          0, null, 0, this.paint);
    } finally {
      canvas.restoreToCount(count);
    }
  }

  @Override
  public void applyTransform() {
    this.dragging = false;
    // With a pending angle, postConcat bakes matrix into transform, and matrix is reset so it is
    // not applied twice. The grid control returns to zero and the mesh points are copied into the
    // vertex buffer, up to the vertex buffer's length.
    if (this.angle != 0.0f) {
      this.transformed = true;
      this.angle = 0.0f;
      this.state.getGridRange().setValueProgrammatically(0.0f);
      this.transform.postConcat(matrix);
      this.matrix.reset();
      System.arraycopy(this.state.getMeshPoints(), 0, this.state.getMeshVertices(), 0, this.state.getMeshVertices().length);
    }
    // Handle snapshots are taken whether or not an angle was pending.
    this.getStartHandle().saveState();
    this.getEndHandle().saveState();
    this.invalidate();
  }

  /**
   * Mask bit 8 swaps the passed rectangle for bounds. For example, onDragMove passes null with
   * mask 8, so moveHandle receives bounds. Any non-null z throws.
   */
  public static void moveHandleDefaults(
      HandleOverlay thiz,
      Handle v,
      float x,
      float y,
      RectF event,
      int y$default,
      Object z) {
    if (z == null) {
      if ((y$default & 8) != 0) {
        event = thiz.bounds;
      }
      thiz.moveHandle(v, x, y, event);
      return;
    }
    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: moveTouchLine");
  }

  @Override
  public void onDragMove(@NonNull2 MotionEvent e, float x, float y) {
    // Moves that arrive without a drag started by onSelectAt are ignored.
    if (this.dragging && this.selected != null) {
      moveHandleDefaults(this, this.selected, x, y, null, 8, null);
      invalidate();
    }
  }

  @Override
  public float getStrokeWidth() {
    return TouchListener.super.getStrokeWidth();
  }

  @Override
  public void clearSelection() {
    this.selected = null;
  }

  @NonNull2
  public final OrgDrawProxyView getInvalidator() {
    return this.invalidator;
  }

  public final boolean isTransformed() {
    return this.transformed;
  }

  @Override
  public /* open */ boolean isInside(float x, float y) {
    return false;
  }

  @Nullable
  public final Bitmap getBitmap() {
    return this.bitmap;
  }

  @NonNull2
  public final RectF computeTransformedBounds() {
    // Bounds start as the rectangle around the mesh points and go through transform and then
    // matrix, skipping identity matrices. With a rotation, mapRect gives the axis-aligned box
    // around the rotated rectangle.
    this.state.setRectFromPoints(this.state.getMeshPoints(), bounds);
    boolean isTransformIdentity = this.transform.isIdentity();
    boolean isMatrixIdentity = this.matrix.isIdentity();
    if (!isTransformIdentity) {
      this.transform.mapRect(bounds);
    }
    if (!isMatrixIdentity) {
      this.matrix.mapRect(bounds);
    }

    return this.bounds;
  }

  @NonNull2
  public final ObservableMatrix getTransform() {
    return this.transform;
  }

  @Override
  public /* open */ void drawOverlay(
      @NonNull2 Canvas canvas,
      @NonNull2 Matrix viewMatrix,
      @Nullable ImageWrapper bitmap) {
    // The bitmap is drawn even when hidden; only the selection and the handles are suppressed.
    drawTransformedBitmap(canvas);
    if (this.hidden) {
      return;
    }
    drawSelection(canvas);
    drawHandles(canvas, this.state.getStrokePaint());
  }

  @NonNull2
  public final Paint getPaint() {
    return this.paint;
  }

  @NonNull2
  public final RectF getBounds() {
    return this.bounds;
  }

  @Override
  public /* open */ void onLongPressEvent(@NonNull2 MotionEvent e) {
    TouchListener.super.onLongPressEvent(e);
  }

  @NonNull2
  public final MaskMeshDrawer getState() {
    return this.state;
  }

  @Override
  public void onDragEnd(@NonNull2 MotionEvent e, float x, float y) {
    // The release point is applied as a last move before the drag ends.
    if (!dragging) {
      return;
    }
    if (selected == null) {
      return;
    }
    moveHandleDefaults(this, selected, x, y, null, 8, null);
    dragging = false;
    invalidate();
  }

  @NonNull2
  public final Handle getOtherHandle() {
    // When nothing is selected, null differs from the start handle, so the start handle is
    // returned.
    if (this.selected == getStartHandle()) {
      return getEndHandle();
    } else {
      return getStartHandle();
    }
  }

  @NonNull2
  public final Matrix getMatrix() {
    return this.matrix;
  }

  public final float getAngle() {
    return this.angle;
  }

  @NonNull2
  public final RectF getClipBounds() {
    // Subclasses fill the rectangle; the same instance is returned on every call.
    computeBounds(this.clipBounds);
    return this.clipBounds;
  }

  @Override
  public /* open */ void onScrollBy(float x, float y) {
    TouchListener.super.onScrollBy(x, y);
  }

  public final void invalidate() {
    this.invalidator.invalidate();
  }

  @Override
  public /* open */ void onDetach() {
  }

  @Nullable
  public final Handle getSelected() {
    return this.selected;
  }

  /**
   * A handle is a segment from (left, top) to (right, bottom), with an icon drawn at its midpoint.
   * The saved fields hold the values from the last saveState, and the saved centres are computed
   * from them.
   */
  @StabilityInferred(parameters = 0)
  public static class Handle {

    public final int widthValue;
    public final int heightValue;
    public float rotation;
    public float left;
    public float top;
    public float right;
    public float bottom;

    public float savedLeft;
    public float savedTop;
    public float savedRight;
    public float savedBottom;

    @Nullable
    public final Drawable drawable;

    public Handle(@Nullable Drawable drawable) {
      this.drawable = drawable;
      // The handle icon is a fixed 56 by 56 box, and any drawable's bounds are set to match it.
      this.widthValue = 56;
      this.heightValue = 56;
      Drawable it = this.drawable;
      if (it != null) {
        it.setBounds(0, 0, 56, 56);
      }
    }

    public float getLeft() {
      return this.left;
    }

    public void setLeft(float arg0) {
      this.left = arg0;
    }

    public float getTop() {
      return this.top;
    }

    public float getCenterX() {
      return (getLeft() + getRight()) / 2.0f;
    }

    public void setTop(float arg0) {
      this.top = arg0;
    }

    public float getCenterY() {
      return (getTop() + getBottom()) / 2.0f;
    }

    /**
     * Gives left and right the same value, so both ends of the segment share one x.
     */
    public void setHorizontal(float arg0) {
      setLeft(arg0);
      setRight(arg0);
    }

    /**
     * Gives top and bottom the same value, so both ends of the segment share one y.
     */
    public void setVertical(float arg0) {
      setTop(arg0);
      setBottom(arg0);
    }

    public void saveState() {
      this.savedLeft = getLeft();
      this.savedTop = getTop();
      this.savedRight = getRight();
      this.savedBottom = getBottom();
    }

    public final void draw(@NonNull2 Canvas canvas, @NonNull2 Paint paint) {
      // The line is drawn before the icon, so the icon sits on top of it.
      canvas.drawLine(getLeft(), getTop(), getRight(), getBottom(), paint);
      Drawable drawable = this.drawable;
      if (drawable != null) {
        int count = canvas.save();
        try {
          float offsetX = (getLeft() + getRight()) / 2.0f;
          float offsetY = (getTop() + getBottom()) / 2.0f;
          // Centres the 56 by 56 icon on the midpoint. For a midpoint of (100, 200) the canvas
          // shifts to (72, 172), and the rotation pivots on (28, 28), the icon's own centre.
          canvas.translate(offsetX - this.widthValue / 2.0f, offsetY - this.heightValue / 2.0f);
          canvas.rotate(this.rotation, this.widthValue / 2.0f, this.heightValue / 2.0f);
          drawable.draw(canvas);
        } finally {
          canvas.restoreToCount(count);
        }
      }
    }

    @Nullable
    public final Drawable getDrawable() {
      return this.drawable;
    }

    public final int getWidthValue() {
      return this.widthValue;
    }

    public final int getHeightValue() {
      return this.heightValue;
    }

    public float getRight() {
      return this.right;
    }

    public void setRight(float arg0) {
      this.right = arg0;
    }

    public float getBottom() {
      return this.bottom;
    }

    public void setBottom(float arg0) {
      this.bottom = arg0;
    }

    public final void setSavedLeft(float arg0) {
      this.savedLeft = arg0;
    }

    public final float getSavedLeft() {
      return this.savedLeft;
    }

    public final void setSavedTop(float arg0) {
      this.savedTop = arg0;
    }

    public final float getSavedTop() {
      return this.savedTop;
    }

    public final void setSavedRight(float arg0) {
      this.savedRight = arg0;
    }

    public final float getSavedRight() {
      return this.savedRight;
    }

    public final void setSavedBottom(float arg0) {
      this.savedBottom = arg0;
    }

    public final float getSavedBottom() {
      return this.savedBottom;
    }

    public float getSavedCenterX() {
      return (this.savedLeft + this.savedRight) / 2.0f;
    }

    public float getSavedCenterY() {
      return (this.savedTop + this.savedBottom) / 2.0f;
    }

    public final float getRotation() {
      return this.rotation;
    }

    public final void setRotationValue(float arg0) {
      this.rotation = arg0;
    }

    public static final int STABILITY_VERSION = 8;
  }

  public static final int STABILITY_VERSION = 8;
}
