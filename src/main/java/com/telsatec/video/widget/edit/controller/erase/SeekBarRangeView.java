/*
 * A horizontal range seek bar that tiles video frame bitmaps across a track, outlines the selected
 * span in white with a handle bitmap at each end, labels the start and end times and draws a red
 * play indicator. Every position is a pixel offset on a track `viewWidth - 2 * handleWidth` wide,
 * mapped linearly onto `0..maxTime` milliseconds. `onSizeChanged` sets up the size, the
 * placeholder frames and `selectionRect`, then calls `init` for paints, the scaled handle and
 * `minGap`; drawing and touch handling rely on that state. Touch drags move one edge, clamp it and
 * report min, max and play values to the listener; `setRange` and `setPlayTime` set them in code.
 */
package com.telsatec.video.widget.edit.controller.erase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.node.Ref;
import androidx.paging.AsyncPagingDataDiffer;

import com.telsatec.video.R;
import com.telsatec.video.utils.VideoFrameThumbList;

import java.util.List;

import unnamed.BitmapListFactory;
import unnamed.CloseQuietly;
import unnamed.Logger3;
import unnamed.MutableBitmapList;
import unnamed.PagingListProxy;
import unnamed.ReadOnlyList;
import unnamed.SampleListProxy;
import unnamed.ThumbListProxy;

public class SeekBarRangeView extends View {
    public static final String TAG = "SeekBarRangeView";

    /**
     * Minimum selection length in milliseconds; `init` and `setMaxTime` convert it to the pixel
     * gap `minGap`.
     */
    public final int sampleMs = 3000;
    public Bitmap handleBitmap;
    public int viewWidth;
    public int viewHeight;
    /**
     * Smallest allowed pixel distance between the start and end offsets, e.g. `maxTime` 10000,
     * `viewWidth` 1080 and a 1000 px track give 3000 / 10000 * 1000 = 300.
     */
    public int minGap;
    /**
     * Number of placeholder frames; `onSizeChanged` reads `placeholderColors[i]` for each, so it
     * must not exceed that array's length of ten.
     */
    public final int frameCount = 10;
    /**
     * Play position in track pixels, counted from the inner edge of the left handle;
     * `drawIndicator` adds `handleWidth` to place it on screen.
     */
    public float playOffset;
    /**
     * `selectionRect` spans both handles, so the selected track length is right minus left minus
     * twice this width.
     */
    public final int handleWidth = 40;
    public Paint selectionPaint;
    public Paint startTextPaint;
    public Paint endTextPaint;
    public Paint indicatorPaint;
    public RectF indicatorRect;
    public boolean draggingLeft;
    public boolean draggingRight;
    /**
     * True while a handle is being moved; `draw` hides the play indicator during that time.
     */
    public boolean dragging;
    public boolean touchDown;
    public int lastState;
    /**
     * Pixel bounds of the selection including both handles; left is the start offset and right
     * minus two handle widths is the end offset. It is null until the first `onSizeChanged`, which
     * `setRange` checks.
     */
    public Rect selectionRect;
    /**
     * Duration in milliseconds that the full track represents; every pixel/time conversion divides
     * by it, so it must be positive.
     */
    public long maxTime = 10000;
    public OnRangeSeekBarChangeListener rangeListener;
    public ReadOnlyList<Bitmap> bitmaps;
    public MutableBitmapList<Bitmap> placeholderBitmaps;
    public float frameWidth;
    public boolean usePlaceholders = true;
    /**
     * Frame i of the placeholder strip is filled with color i.
     */
    public int[] placeholderColors = {
            Color.RED,
            Color.BLACK,
            Color.WHITE,
            Color.BLUE,
            Color.GRAY,
            Color.GREEN,
            Color.YELLOW,
            Color.LTGRAY,
            Color.DKGRAY,
            Color.YELLOW
    };
    /**
     * Reused by `draw` for each frame instead of allocating new rectangles per frame.
     */
    public final Rect srcRect = new Rect();
    public final RectF dstRect = new RectF();

    /**
     * Zero-pads 0..9 to two digits and leaves other values as they are, e.g. 7 gives "07" and 42
     * gives "42".
     */
    public static String pad(int c) {
        return (c >= 0 && c < 10) ? "0" + c : "" + c;
    }

    public final String formatTime(int offset) {
        // The result is whole seconds, not milliseconds: `maxTime` in seconds times the offset's
        // share of the track, rounded. With `maxTime` 10000, a 1000 px track and offset 250, 10 *
        // 250 / 1000 = 2.5 rounds to 3, shown as "00:03".
        long timeMs = Math.round(maxTime / 1000f * offset / (viewWidth - 2 * handleWidth));

        if (timeMs <= 0) {
            return "00:00";
        } else {
            int remaining = (int) timeMs;
            int totalMinutes = remaining / 60;

            if (totalMinutes < 60) {
                int seconds = remaining % 60;
                return pad(totalMinutes) + ":" + pad(seconds);
            } else {
                int hours = totalMinutes / 60;

                // 100 hours or more is capped; 99 hours still formats normally.
                if (hours > 99) {
                    return "99:59:59";
                } else {
                    totalMinutes = totalMinutes % 60;
                    remaining -= hours * 60 * 60;
                    // Seconds are what is left after removing whole hours and minutes, e.g. 3725 s
                    // gives 62 minutes, 1 hour, 2 minutes, 125 - 120 = 5, so "01:02:05".
                    int seconds = remaining - totalMinutes * 60;
                    return pad(hours) + ":" + pad(totalMinutes) + ":" + pad(seconds);
                }
            }
        }
    }

    /**
     * Overrides `draw` rather than `onDraw`, painting frames, selection, handles, labels and
     * indicator on top of whatever `super.draw` produced.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);

        try {
            for (int index = 0; index < bitmaps.size(); ++index) {
                // Frame i fills slot i of width `frameWidth`, starting after the left handle, at
                // the full view height.
                float left = index * frameWidth + (float) handleWidth;
                float right = left + frameWidth;
                dstRect.set(left, 0.0f, right, (float) viewHeight);

                Bitmap bitmap = bitmaps.get(index);
                if (!dstRect.isEmpty() && bitmap != null) {
                    float dstAspectRatio = dstRect.width() / dstRect.height();
                    int cropWidth = bitmap.getWidth();
                    // Center-crops the source to the slot's aspect ratio: take the full width and
                    // derive the height, or if that is too tall use the full height and derive the
                    // width. For a 160x90 bitmap in a 100x200 slot (ratio 0.5), height 320 exceeds
                    // 90, so the crop becomes 45x90 starting at x 57.
                    int cropHeight = (int) ((float) cropWidth / dstAspectRatio);

                    if (cropHeight > bitmap.getHeight()) {
                        // Overshooting by one pixel comes from float truncation, so the full
                        // height is used without recomputing the width.
                        if (cropHeight <= bitmap.getHeight() + 1) {
                            cropHeight = bitmap.getHeight();
                        } else {
                            cropHeight = bitmap.getHeight();
                            cropWidth = (int) ((float) cropHeight * dstAspectRatio);

                            if (cropWidth > bitmap.getWidth()) {
                                cropWidth = bitmap.getWidth();
                            }
                        }
                    }

                    int offsetX = (bitmap.getWidth() - cropWidth) / 2;
                    int offsetY = (bitmap.getHeight() - cropHeight) / 2;
                    srcRect.set(offsetX, offsetY, bitmap.getWidth() - offsetX, bitmap.getHeight() - offsetY);
                    canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                }
            }

            // Clamps the stored selection itself to the view bounds before drawing it.
            if (selectionRect.left < 0) {
                selectionRect.left = 0;
            }

            if (selectionRect.right > viewWidth) {
                selectionRect.right = viewWidth;
            }

            canvas.drawRect(selectionRect, selectionPaint);
            // Left handle starts at the selection's left edge; the right handle ends at its right
            // edge.
            canvas.drawBitmap(handleBitmap, selectionRect.left, 0.0f, null);
            canvas.drawBitmap(handleBitmap, selectionRect.right - handleWidth, 0.0f, null);

            drawTimeLabels(canvas);

            if (!dragging) {
                drawIndicator(canvas);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void drawIndicator(Canvas canvas) {
        // A 10 px wide rounded bar centered on the play position, reaching 10 px above and below
        // the view's height.
        indicatorRect.left = playOffset + handleWidth - 5.0f;
        indicatorRect.top = -10.0f;
        indicatorRect.right = playOffset + handleWidth + 5.0f;
        indicatorRect.bottom = 10.0f + viewHeight;
        canvas.drawRoundRect(indicatorRect, 10.0f, 10.0f, indicatorPaint);
    }

    public final void drawTimeLabels(Canvas canvas) {
        // Start label comes from the left edge and end label from the right edge minus both
        // handles; this local `maxTime` shadows the field only inside this method.
        String minTime = formatTime(selectionRect.left);
        String maxTime = formatTime(selectionRect.right - 2 * handleWidth);
        Log.i(TAG, minTime + "  " + maxTime);
        // Text is placed at y = -15, above the view's top edge; the end label is right-aligned so
        // it ends at the right edge.
        canvas.drawText(minTime, (float) selectionRect.left, -15.0f, startTextPaint);
        canvas.drawText(maxTime, (float) selectionRect.right, -15.0f, endTextPaint);
    }

    public long getMaxTime() {
        return maxTime;
    }

    public long getMaxValue() {
        return valueFor("MAX");
    }

    public long getMinValue() {
        return valueFor("MIN");
    }

    /**
     * Same conversion as `valueFor("")`, truncated toward zero.
     */
    public long getPlayTime() {
        return (long) (playOffset / (float) (viewWidth - 2 * handleWidth) * (float) maxTime);
    }

    public long getValue() {
        return valueFor("");
    }

    // The usable track width excludes both handles
    public long valueFor(String key) {
        // "MAX" converts the end offset, "MIN" the left edge and the empty key the play offset
        // into milliseconds; any other key returns -1. Example: a 1000 px track, `maxTime` 10000
        // and `selectionRect.left` 250 give 2500.
        long value;
        switch (key) {
            case "MAX":
                value = (long) ((float) (selectionRect.right - 2 * handleWidth)
                        / (float) (viewWidth - 2 * handleWidth) * (float) maxTime);
                return value;
            case "MIN":
                value = (long) ((float) selectionRect.left
                        / (float) (viewWidth - 2 * handleWidth) * (float) maxTime);
                return value;
            case "":
                value = (long) (playOffset / (float) (viewWidth - 2 * handleWidth) * (float) maxTime);
                return value;
            default:
                return -1L;
        }
    }

    /**
     * Builds the paints, scales the handle image to `handleWidth` by `viewHeight` and derives
     * `minGap`; it depends on the size fields, so it runs from `onSizeChanged` on every resize.
     */
    public void init() {
        selectionPaint = new Paint();
        startTextPaint = new Paint();
        endTextPaint = new Paint();
        indicatorPaint = new Paint();
        indicatorRect = new RectF();
        selectionPaint.setColor(Color.WHITE);
        selectionPaint.setStrokeWidth(9.0f);
        selectionPaint.setStyle(Paint.Style.STROKE);
        startTextPaint.setStrokeWidth(3.0f);
        startTextPaint.setARGB(255, 255, 51, 51);
        startTextPaint.setTextSize(28.0f);
        startTextPaint.setAntiAlias(true);
        startTextPaint.setTextAlign(Paint.Align.LEFT);
        endTextPaint.setStrokeWidth(3.0f);
        endTextPaint.setARGB(255, 255, 51, 51);
        endTextPaint.setTextSize(28.0f);
        endTextPaint.setAntiAlias(true);
        endTextPaint.setTextAlign(Paint.Align.RIGHT);
        indicatorPaint.setColor(Color.RED);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeWidth(5.0f);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        handleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_thumb_handle);

        int bitmapWidth = handleBitmap.getWidth();
        int bitmapHeight = handleBitmap.getHeight();
        int scaledHeight = viewHeight;
        Matrix matrix = new Matrix();
        float scaleX = 1.0f * (float) handleWidth / (float) bitmapWidth;
        float scaleY = 1.0f * (float) scaledHeight / (float) bitmapHeight;
        matrix.postScale(scaleX, scaleY);
        // The decoded resource is replaced by the scaled copy, so each handle draws at exactly one
        // handle width and the full view height.
        handleBitmap = Bitmap.createBitmap(handleBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        minGap = (int) ((float) sampleMs / (float) maxTime * (float) (viewWidth - 2 * handleWidth));
    }

    /**
     * Runs on every size change: stores the size, picks the frame source and width, resets the
     * selection to the whole view and rebuilds paints and handle.
     */
    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        viewWidth = newWidth;
        viewHeight = newHeight;

        if (usePlaceholders) {
            // Track split evenly into `frameCount` slots, e.g. a 1080 px view gives (1080 - 80) /
            // 10 = 100 px per frame.
            frameWidth = (float) (viewWidth - 2 * handleWidth) * 1.0f / (float) frameCount;
            // Placeholders are built only when none exist, so later resizes reuse the first-sized
            // bitmaps, which `draw` stretches into each slot.
            if (placeholderBitmaps == null || placeholderBitmaps.isEmpty()) {
                placeholderBitmaps = BitmapListFactory.create();
                Bitmap baseBitmap = Bitmap.createBitmap((int) frameWidth, viewHeight, Bitmap.Config.ARGB_8888);

                for (int i = 0; i < frameCount; ++i) {
                    Bitmap colorBitmap = Bitmap.createBitmap(baseBitmap);
                    Canvas canvas = new Canvas(colorBitmap);
                    canvas.drawColor(placeholderColors[i]);
                    placeholderBitmaps.add(colorBitmap);
                }
            }

            bitmaps = placeholderBitmaps;
        } else if (bitmaps != null && !bitmaps.isEmpty()) {
            frameWidth = (float) (viewWidth - 2 * handleWidth) * 1.0f / (float) bitmaps.size();
        }

        // A resize discards any earlier range and selects the whole track again.
        selectionRect = new Rect(0, 0, viewWidth, viewHeight);
        init();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch goes to the default handling; only single-pointer gestures move handles.
        if (event.getPointerCount() > 1) {
            return super.onTouchEvent(event);
        } else if (!isEnabled()) {
            return false;
        } else {
            int action = event.getAction();
            float touchX = event.getX();
            boolean updated = false;

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchDown = true;
                    draggingLeft = false;
                    draggingRight = false;

                    // Each grab zone reaches two handle widths to either side of an edge, e.g. 40
                    // px handles and left 0 accept x in [-80, 80). The left edge is tested first,
                    // so it wins where the zones overlap.
                    if (touchX >= (float) (selectionRect.left - 2 * handleWidth)
                            && touchX < (float) (selectionRect.left + 2 * handleWidth)) {
                        draggingLeft = true;
                    } else if (touchX <= (float) (selectionRect.right + 2 * handleWidth)
                            && touchX > (float) (selectionRect.right - 2 * handleWidth)) {
                        draggingRight = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (draggingLeft && touchDown) {
                        dragging = true;
                        // Centers the handle under the finger, then keeps left within 0 and at
                        // least `minGap` plus both handles before right, e.g. right 1080 and
                        // `minGap` 300 cap left at 700.
                        selectionRect.left = (int) touchX - handleWidth / 2;

                        if (selectionRect.left < 0) {
                            selectionRect.left = 0;
                        } else if (selectionRect.left > selectionRect.right - 2 * handleWidth - minGap) {
                            selectionRect.left = selectionRect.right - 2 * handleWidth - minGap;
                        }

                        // During a drag the play position follows the moved edge: the start for
                        // the left handle, the end offset for the right.
                        playOffset = selectionRect.left;
                        updated = true;
                    } else if (draggingRight && touchDown) {
                        dragging = true;
                        // Same clamping mirrored: right stays within the view and no closer to
                        // left than both handles plus `minGap`.
                        selectionRect.right = (int) touchX + handleWidth / 2;

                        if (selectionRect.right > viewWidth) {
                            selectionRect.right = viewWidth;
                        } else if (selectionRect.right < selectionRect.left + 2 * handleWidth + minGap) {
                            selectionRect.right = selectionRect.left + 2 * handleWidth + minGap;
                        }

                        playOffset = selectionRect.right - 2 * handleWidth;
                        updated = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // When a drag ends, the play position returns to the selection start.
                    if (draggingLeft || draggingRight) {
                        playOffset = selectionRect.left;
                        updated = true;
                        dragging = false;
                    }

                    touchDown = false;
                    draggingLeft = false;
                    draggingRight = false;
                    break;
            }

            // The listener receives millisecond values and the raw `getAction()` code, only when a
            // handle actually moved.
            if (updated) {
                if (rangeListener != null) {
                    rangeListener.onRangeChanged(this, valueFor("MIN"),
                            valueFor("MAX"), valueFor(""), action);
                }
                invalidate();
            }

            // Consumes every single-pointer event while enabled, so MOVE and UP events keep
            // arriving after DOWN.
            return true;
        }
    }

    /**
     * Selects the whole duration with the play position at zero.
     */
    public void reset() {
        setRange(0, 0, maxTime);
    }

    /**
     * Target of the posted retry in `setRange`.
     */
    public final void applyRange(long minValue, long playValue, long maxValue) {
        setRange(minValue, playValue, maxValue);
    }

    /**
     * Converts milliseconds to pixels; a negative argument leaves that edge or play position
     * unchanged. Example: `maxTime` 10000 and a 1000 px track make max 7000 into right = 700 + 80
     * = 780. Before layout it reposts itself until `selectionRect` exists. The listener gets state
     * -1 to mark a change made in code.
     */
    public void setRange(long minValue, long playValue, long maxValue) {
        if (selectionRect == null) {
            // Not laid out yet; retry once the view has a size
            post(() -> applyRange(minValue, playValue, maxValue));
        } else {
            if (minValue >= 0L) {
                selectionRect.left = (int) ((minValue * 1.0f / (float) maxTime) * (float) (viewWidth - 2 * handleWidth));
            }

            if (playValue >= 0L) {
                playOffset = (int) ((playValue * 1.0f / (float) maxTime) * (float) (viewWidth - 2 * handleWidth));
            }

            if (maxValue >= 0L) {
                selectionRect.right = (int) ((maxValue * 1.0f / (float) maxTime) * (float) (viewWidth - 2 * handleWidth) + (float) handleWidth * 2.0f);
            }

            if (rangeListener != null) {
                rangeListener.onRangeChanged(this, valueFor("MIN"), valueFor("MAX"), valueFor(""), -1);
            }

            invalidate();
        }
    }

    /**
     * Only `minGap` is recomputed; existing pixel positions stay and are read against the new
     * duration, and nothing is redrawn here.
     */
    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
        minGap = (int) ((float) sampleMs / (float) maxTime * (float) (viewWidth - 2 * handleWidth));
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        rangeListener = listener;
    }

    public void setPlayTime(long time) {
        // No clamping: times outside `0..maxTime` put the indicator outside the track.
        playOffset = (float) time / (float) maxTime * (float) (viewWidth - 2 * handleWidth);
        invalidate();
    }

    /**
     * A non-empty list becomes a read-only view with the track split evenly among its frames. Null
     * or empty switches back to placeholders, closing the current source first if it is
     * `AutoCloseable`.
     */
    public void setBitmapList(@Nullable List<Bitmap> bitmapList) {
        if (bitmapList != null && !bitmapList.isEmpty()) {
            bitmaps = ReadOnlyList.of(bitmapList);
            usePlaceholders = false;
            frameWidth = (float) (viewWidth - 2 * handleWidth) * 1.0f / (float) bitmapList.size();
            invalidate();
        } else {
            usePlaceholders = true;
            frameWidth = (float) (viewWidth - 2 * handleWidth) * 1.0f / (float) frameCount;

            if (bitmaps instanceof AutoCloseable) {
                try {
                    CloseQuietly.close((AutoCloseable) bitmaps);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            bitmaps = placeholderBitmaps;
            invalidate();
        }
    }

    public void setBitmapList(@NonNull AsyncPagingDataDiffer<Bitmap> pagingData) {
        // The holder lets the load callback, created before the sampling list exists, reach that
        // list later; callbacks before `setValue` find null and do nothing.
        Ref<SampleListProxy<Bitmap>> sampleListRef = new Ref<>();
        PagingListProxy<Bitmap> baseList = new PagingListProxy<>(pagingData, this,
                proxy -> this.onFrameLoaded(sampleListRef, proxy));
        SampleListProxy<Bitmap> sampleList = new SampleListProxy<>(baseList, 20);
        sampleListRef.setValue(sampleList);
        bitmaps = sampleList;
        usePlaceholders = false;
        // Frame width follows the sampled size, so each load callback recomputes it when the
        // sampling changes.
        frameWidth = (float) (viewWidth - 2 * handleWidth) * 1.0f / (float) sampleList.size();
        Logger3.log(
                TAG, "setBitmapList: " + sampleList.size(), sampleList);
        invalidate();
    }

    /**
     * Resamples and resizes the frames after a page load; it does not request a redraw itself.
     */
    public final void onFrameLoaded(Ref<SampleListProxy<Bitmap>> sampleListRef, PagingListProxy<Bitmap> pagingStore) {
        SampleListProxy<Bitmap> sampleList = sampleListRef.getValue();
        if (sampleList != null) {
            sampleList.updateSampling();
            frameWidth = (float) (viewWidth - 2 * handleWidth) * 1.0f / (float) sampleList.size();
        }
    }

    public void setBitmapList(@NonNull VideoFrameThumbList videoFrameThumbList) {
        Ref<SampleListProxy<Bitmap>> sampleListRef = new Ref<>();
        ThumbListProxy baseList = new ThumbListProxy(videoFrameThumbList,
                () -> this.onBitmapsChanged(sampleListRef));
        SampleListProxy<Bitmap> sampleList = new SampleListProxy<>(baseList, 20);
        sampleListRef.setValue(sampleList);
        bitmaps = sampleList;
        usePlaceholders = false;
        frameWidth = (float) (viewWidth - 2 * handleWidth) * 1.0f / (float) sampleList.size();
        Logger3.log(
                TAG, "setBitmapList: " + sampleList.size(), sampleList);
        invalidate();
    }

    /**
     * Uses `postInvalidate`, which may be called off the UI thread, unlike the `invalidate` calls
     * elsewhere.
     */
    public final void onBitmapsChanged(Ref<SampleListProxy<Bitmap>> sampleListRef) {
        SampleListProxy<Bitmap> sampleList = sampleListRef.getValue();
        if (sampleList != null) {
            sampleList.updateSampling();
            frameWidth = (float) (viewWidth - 2 * handleWidth) * 1.0f / (float) sampleList.size();
        }

        postInvalidate();
    }

    /**
     * Neither constructor calls `init`, so paints, the handle bitmap and `selectionRect` exist
     * only after the first size change.
     */
    public SeekBarRangeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SeekBarRangeView(Context context) {
        super(context);
    }

    /**
     * Receives times in milliseconds; `state` is the touch event's action code, or -1 when
     * `setRange` made the change.
     */
    public interface OnRangeSeekBarChangeListener {
        void onRangeChanged(SeekBarRangeView view, long minValue, long maxValue, long playValue, int state);
    }
}
