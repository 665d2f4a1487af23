/*
 * Shows a source image fitted and centred in the view, and overlays a result bitmap only left of a
 * movable vertical divider, giving a before-and-after comparison. setImage builds the fit matrix
 * and the screen rects for the image, the divider and two handles. onTouchEvent moves the divider
 * and both handles together, and onDraw paints from that shared state. onLayout must run before
 * setImage, since setImage reads viewWidth, viewHeight and the handle bitmaps that onLayout loads.
 * encodeBitmapToBase64 turns a bitmap into JPEG bytes as Base64 text.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.ralbenex.photorecover.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RecoverImageView extends View {

    /**
     * Cached from the last layout whose bounds changed. The image is fitted against these values,
     * so both stay 0 until the first layout.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;

    /**
     * Maps source-bitmap pixels to view coordinates with a uniform scale followed by a centring
     * translate.
     */
    public Matrix imageMatrix = new Matrix();

    /**
     * Divider hit-testing accepts touches within touchMargin*5, which is 50px, on either side of
     * the line.
     */
    public int touchMargin = 10;
    public float touchX = 0;
    public float touchY = 0;

    /**
     * The check methods set these on ACTION_DOWN and ACTION_UP clears them. ACTION_MOVE tests the
     * divider first, then the left handle, then the right.
     */
    public boolean draggingLeft = false;
    public boolean draggingRight = false;
    public boolean draggingDivider = false;


    public Bitmap srcBitmap;

    public Paint dividerPaint;
    public Paint handlePaint;
    public Paint maskPaint;
    public Paint textPaint;

    public Bitmap leftHandleBitmap;
    public Bitmap rightHandleBitmap;


    /**
     * Drawn over the source only left of the divider, stretched into imageRect.
     */
    public Bitmap resultBitmap;

    public int srcWidth;
    public int srcHeight;
    /**
     * Screen bounds of the fitted image. splitRect shares its left, top and bottom, but its right
     * edge is the divider's x position.
     */
    public RectF imageRect;
    public RectF splitRect;

    /**
     * Rounded outline of imageRect with 20px corner radii, built in setImage.
     */
    public Path clipPath;

    /**
     * Touch areas beside the divider. Whenever the divider moves, both are shifted by the same
     * offset.
     */
    public RectF leftHandleRect;
    public RectF rightHandleRect;

    public RecoverImageView(Context context) {
        super(context);
    }

    public RecoverImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecoverImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    /**
     * Returns null for a null bitmap or when the stream throws. JPEG at quality 100 discards any
     * alpha channel.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes refresh only when the bounds changed, but the paints and handle bitmaps are
        // rebuilt on every layout pass.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        // 初始化, paint
        initPaints();

        // The handles load here, so setImage and onDraw depend on a prior layout. The cast assumes
        // these drawables are BitmapDrawables.
        leftHandleBitmap = ((BitmapDrawable) getContext().getDrawable(R.mipmap.recover_left_direction)).getBitmap();
        rightHandleBitmap = ((BitmapDrawable) getContext().getDrawable(R.mipmap.recover_right_direction)).getBitmap();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Until setImage runs there is no divider, so touches are consumed and ignored.
        if (splitRect == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchX = x;
                touchY = y;
                // A touch near the divider takes priority. The handle checks run only when it
                // misses, and each one overwrites its own flag.
                if (!checkDividerTouch(x, y)) {
                    checkLeftHandleTouch(x, y);
                    checkRightHandleTouch(x, y);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touchX = x;
                touchY = y;
                if (draggingDivider) {
                    // Only a divider drag is clamped to the view's 0..width range. For example,
                    // x=-5 sets touchX to 0, so the divider stops at the left edge.
                    if (x < 0) {
                        touchX = 0;
                    } else if (x > getWidth()) {
                        touchX = getWidth();
                    }
                    // Everything shifts by the same offset so the handles stay beside the divider.
                    // For example, dragging the divider from 300 to 320 moves both handle rects
                    // 20px right.
                    if (touchX != splitRect.right) {
                        float offset = touchX - splitRect.right;
                        splitRect.right = touchX;
                        leftHandleRect.left += offset;
                        leftHandleRect.right += offset;
                        rightHandleRect.left += offset;
                        rightHandleRect.right += offset;
                        invalidate();
                    }
                } else if (draggingLeft) {
                    // The offset is measured from the handle's centre, so the grabbed handle's
                    // centre jumps under the finger and the divider and the other handle follow
                    // it. This drag is not clamped.
                    float offset = x - leftHandleRect.centerX();
                    splitRect.right += offset;
                    leftHandleRect.left += offset;
                    leftHandleRect.right += offset;
                    rightHandleRect.left += offset;
                    rightHandleRect.right += offset;
                    invalidate();
                } else if (draggingRight) {
                    float offset = x - rightHandleRect.centerX();
                    splitRect.right += offset;
                    leftHandleRect.left += offset;
                    leftHandleRect.right += offset;
                    rightHandleRect.left += offset;
                    rightHandleRect.right += offset;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                draggingDivider = false;
                draggingLeft = false;
                draggingRight = false;
                break;
            }
        }
        // Returning true for every event, even before setImage, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    public final void checkLeftHandleTouch(float x, float y) {
        Logger3.log("ljs", "x: " + x + " y: " + y + " recoverLeftRectF: " + leftHandleRect);
        // RectF.contains counts the right and bottom edges as outside.
        draggingLeft = leftHandleRect.contains(x, y);
    }

    public final void checkRightHandleTouch(float x, float y) {
        Logger3.log("ljs", "x: " + x + " y: " + y + " recoverRightRectF: " + rightHandleRect);
        draggingRight = rightHandleRect.contains(x, y);
    }

    public final void updateImageMatrix() {
        // Does nothing until a bitmap is set, and the matrix keeps its previous value.
        if (srcBitmap == null) {
            return;
        }

        imageMatrix.reset();

        // 比较缩放
        srcWidth = srcBitmap.getWidth();
        srcHeight = srcBitmap.getHeight();
        // The smaller ratio is used so the whole image fits. For example, a 1000x500 image in a
        // 500x500 view gives ratios 0.5 and 1.0, so the scale is 0.5, the scaled size is 500x250
        // and offsetY is 125.
        float widthRatio = 1f * viewWidth / srcWidth;
        float heightRatio = 1f * viewHeight / srcHeight;
        float scale = widthRatio;
        if (widthRatio > heightRatio) {
            // 以高度作为比较
            scale = heightRatio;
        }
        // 居中偏移
        float offsetX = ((viewWidth - srcWidth * scale) / 2);
        float offsetY = ((viewHeight - srcHeight * scale) / 2);

        // Scaling comes before the translate, so the offsets are in view pixels, not source
        // pixels.
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(offsetX, offsetY);
    }

    /**
     * The stroke widths and text size are raw pixels, not density-scaled.
     */
    public final void initPaints() {
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.WHITE);
        dividerPaint.setStrokeWidth(15f);

        handlePaint = new Paint();
        handlePaint.setColor(Color.RED);
        handlePaint.setStrokeWidth(10f);

        maskPaint = new Paint();
        // An ARGB string giving translucent black.
        int maskColor = Color.parseColor("#8a000000");
        maskPaint.setColor(maskColor);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20f);
    }

    public final boolean checkDividerTouch(float x, float y) {
        // Only touches inside the image's vertical band count. Anywhere else, draggingDivider
        // keeps its value, which is false after the last ACTION_UP.
        RectF splitRectF = splitRect;
        if (y >= splitRectF.top && y <= splitRectF.bottom) {
            if (x <= splitRectF.right + touchMargin * 5 && x >= splitRectF.right - touchMargin * 5) {
                draggingDivider = true;
            }
        }
        return draggingDivider;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before setImage. Once a bitmap is set, setImage has also built
        // imageRect and splitRect, which the code below relies on.
        if (srcBitmap != null) {
            canvas.save();
            // save and restore wrap the clip so it limits only the result overlay, not the divider
            // and handles drawn afterwards.
            canvas.drawBitmap(srcBitmap, imageMatrix, null);

            if (resultBitmap != null) {
                // 裁剪
                canvas.clipRect(imageRect.left, imageRect.top, splitRect.right, imageRect.bottom);
                // resultBitmap is stretched to imageRect whatever its own size. The clip keeps it
                // left of the divider, so the source shows to the right.
                canvas.drawBitmap(resultBitmap, null, imageRect, null);
            }
            // 重置
            canvas.restore();

            float lineRight = splitRect.right;
            float lineBottom = imageRect.bottom;
            float lineTop = imageRect.top;
            canvas.drawLine(lineRight, lineTop, lineRight, lineBottom, dividerPaint);
            // The handles are drawn inside the touch rects that setImage built, which are slightly
            // wider than the bitmaps, so touches land on what is seen.
            canvas.drawBitmap(leftHandleBitmap, splitRect.right - leftHandleBitmap.getWidth() * 2, splitRect.bottom - leftHandleBitmap.getHeight() * 2, handlePaint);
            canvas.drawBitmap(rightHandleBitmap, splitRect.right + rightHandleBitmap.getWidth(), splitRect.bottom - rightHandleBitmap.getHeight() * 2, handlePaint);
        }
    }

    public void setImage(Bitmap bitmap) {
        srcBitmap = bitmap;
        // Must follow onLayout, because it fits against viewWidth and viewHeight and reads the
        // handle bitmaps' sizes below.
        updateImageMatrix();
        // Both rects start as the source bounds and are mapped through the fit matrix into view
        // coordinates.
        imageRect = new RectF(0, 0, srcWidth, srcHeight);
        splitRect = new RectF(0, 0, srcWidth, srcHeight);
        imageMatrix.mapRect(imageRect);
        imageMatrix.mapRect(splitRect);

        // The divider starts at the view's horizontal centre, which is also the centre of the
        // image, since the image is centred.
        splitRect.right = viewWidth / 2f;

        clipPath = new Path();
        clipPath.addRoundRect(imageRect, 20f, 20f, Path.Direction.CW);

        // The left touch rect spans from 2.2 to 0.2 handle widths left of the divider, between two
        // and one handle heights above the image bottom. The right rect mirrors it.
        leftHandleRect = new RectF(
                splitRect.right - leftHandleBitmap.getWidth() * 2.2f,
                splitRect.bottom - leftHandleBitmap.getHeight() * 2,
                splitRect.right - leftHandleBitmap.getWidth() / 5f,
                splitRect.bottom - leftHandleBitmap.getHeight()
        );
        rightHandleRect = new RectF(
                splitRect.right + rightHandleBitmap.getWidth() / 5f,
                splitRect.bottom - rightHandleBitmap.getHeight() * 2,
                splitRect.right + rightHandleBitmap.getWidth() * 2.2f,
                splitRect.bottom - rightHandleBitmap.getHeight()
        );

        invalidate();

    }

    public void setResultBitmap(Bitmap bitmap) {
        // Redraws so the overlay appears at once left of the current divider.
        resultBitmap = bitmap;
        invalidate();
    }
}
