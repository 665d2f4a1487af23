/*
 * Draws the letters A to Z and '#' as a vertical side index and turns touches on it into letter
 * selections. onLayout splits the padded height into equal rows and computes a text baseline.
 * onDraw paints each letter centred in its row, with the selected one highlighted, and
 * onTouchEvent maps the touch Y to a row through pointToIndex. A listener gets a preview string
 * while the finger is down and a change callback each time the selected letter changes.
 */
package com.ralbenex.account.activity.adressview.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralbenex.usercenter.R;

public class CharIndexView extends View {
    /**
     * 27 entries; the row count, the clamping and the drawing all derive from this length.
     */
    public static char[] INDEX_CHARS = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'};
    /**
     * Value of selectedIndex when no letter is touched.
     */
    public static final int NO_INDEX = -1;
    public int charTextColor;
    public float indexTextSize;
    public int indexTextColor;

    public TextPaint paint;
    public float itemHeight;
    public float baselineOffset;
    /**
     * Index into INDEX_CHARS of the highlighted letter, or NO_INDEX.
     */
    public int selectedIndex;
    public OnCharIndexChangedListener listener;

    public CharIndexView(Context context) {
        super(context);
        // Defaults are set before initAttributes so the XML lookups can fall back to them.
        this.indexTextSize = 20f;
        this.charTextColor = 0xFF000000;
        this.indexTextColor = 0xFFFF0000;
        this.selectedIndex = NO_INDEX;
        initAttributes(context, null);
    }

    public CharIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.indexTextSize = 20f;
        this.charTextColor = 0xFF000000;
        this.indexTextColor = 0xFFFF0000;
        this.selectedIndex = NO_INDEX;
        initAttributes(context, attrs);
    }

    public CharIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.indexTextSize = 20f;
        this.charTextColor = 0xFF000000;
        this.indexTextColor = 0xFFFF0000;
        this.selectedIndex = NO_INDEX;
        initAttributes(context, attrs);
    }

    public interface OnCharIndexChangedListener {
        void onCharChanged(char indexChar);

        void onCharPreview(String indexChar);
    }

    public final int pointToIndex(MotionEvent ev) {
        if (this.itemHeight <= 0) {
            return NO_INDEX;
        }
        // Example: a height of 540 with no padding gives itemHeight 20, so a touch at y 45 gives
        // 2.25, truncated to 2, which is 'C'; y 600 gives 30 and is clamped to 26, '#'.
        int index = (int) ((ev.getY() - getPaddingTop()) / this.itemHeight);
        // A touch slightly above the top, like y -5, already truncates toward zero to 0; y -25
        // gives -1 and is clamped to 0.
        if (index < 0) {
            return 0;
        } else if (index >= INDEX_CHARS.length) {
            return INDEX_CHARS.length - 1;
        }
        return index;
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CharIndexView);
            // Each read keeps the current default when the attribute is absent.
            this.indexTextSize = array.getDimension(R.styleable.CharIndexView_indexTextSize, indexTextSize);
            this.charTextColor = array.getColor(R.styleable.CharIndexView_charTextColor, charTextColor);
            this.indexTextColor = array.getColor(R.styleable.CharIndexView_indexTextColor, indexTextColor);
            array.recycle();
        }

        // Every constructor calls initAttributes, so the paint exists before onLayout reads its
        // font metrics.
        this.paint = new TextPaint();
        this.paint.setAntiAlias(true);
        this.paint.setTextSize(indexTextSize);
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Horizontal centre of the padded area; with CENTER alignment each letter is centred on
        // it.
        float cX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cY = getPaddingTop() + baselineOffset;
        // Before the first layout baselineOffset is 0, so with no top padding nothing is drawn.
        if (cX <= 0 || cY <= 0) {
            return;
        }
        int length = INDEX_CHARS.length;
        for (int i = 0; i < length; i++) {
            char ch = INDEX_CHARS[i];
            paint.setColor(i == selectedIndex ? indexTextColor : charTextColor);
            canvas.drawText(String.valueOf(ch), cX, cY, paint);
            cY += itemHeight;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Paint.FontMetrics metrics = this.paint.getFontMetrics();
        float height = metrics.bottom - metrics.top;
        // Example: 540 high with no padding, split into 27 rows, gives itemHeight 20.
        itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (INDEX_CHARS.length * 1f);
        // Places the baseline so the text box, from the top metric to the bottom metric, sits
        // centred in the row; with itemHeight 20, top -18 and bottom 4, the text height is 22,
        // giving 20 + 1 - 4 = 17.
        baselineOffset = itemHeight - (itemHeight - height) / 2f - metrics.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The highlight background shows only while the finger is down.
                setBackgroundResource(R.drawable.bg_index);
                index = pointToIndex(event);
                if (listener != null) {
                    listener.onCharPreview(String.valueOf(INDEX_CHARS[index]));
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Lifting or cancelling clears the selection and sends null as the preview.
                index = NO_INDEX;
                setBackgroundResource(android.R.color.transparent);
                if (listener != null) {
                    listener.onCharPreview(null);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                index = pointToIndex(event);
                if (listener != null) {
                    listener.onCharPreview(String.valueOf(INDEX_CHARS[index]));
                }
                break;
            }
            default: {
                // Any other action, such as a second pointer, also clears the selection.
                index = NO_INDEX;
                break;
            }
        }

        // Only a change of letter redraws and notifies, so moving within one row fires
        // onCharChanged once.
        if(index != selectedIndex){
            selectedIndex = index;
            invalidate();
            // Clearing to NO_INDEX redraws but sends no onCharChanged.
            if(selectedIndex != NO_INDEX && listener != null){
                listener.onCharChanged(INDEX_CHARS[selectedIndex]);
            }
        }

        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public void setOnCharIndexChangedListener(OnCharIndexChangedListener listener) {
        this.listener = listener;
    }
}
