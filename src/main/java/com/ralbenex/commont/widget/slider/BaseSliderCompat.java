/*
 * Keeps the thumb values in a list that starts with one entry at valueFrom; every stored value
 * passes clamp, and values set by dragging also pass snap. onDraw lays out the inactive and active
 * track, optional step dots, the subclass hook and the thumbs, all placed with normalizeValue and
 * positionToX, and onTouchEvent reverses that with xToValue. A down event picks the thumb nearest
 * the finger, and that thumb follows moves until up or cancel. Both listener lists are copied
 * before each dispatch, so a listener may add or remove listeners while being called.
 * Right-to-left layout mirrors the active track, the thumbs and the touch mapping.
 */
package com.ralbenex.commont.widget.slider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.slider.BaseOnChangeListener;
import com.google.android.material.slider.BaseOnSliderTouchListener;
import com.google.android.material.slider.LabelFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The slider view that SliderCompat builds on: one or more values in [valueFrom, valueTo] with an
 * optional step, a rounded track (inactive behind, active over {@link #getActiveRange()}), a thumb
 * per value and horizontal dragging. Subclasses change the drawing through the protected hooks.
 */
public abstract class BaseSliderCompat<S extends BaseSliderCompat<S, L, T>,
        L extends BaseOnChangeListener<S>, T extends BaseOnSliderTouchListener<S>> extends View {

    /**
     * Thumb values in thumb-index order; the list is not kept sorted.
     */
    private final List<Float> values = new ArrayList<>();
    private final List<L> changeListeners = new ArrayList<>();
    private final List<T> touchListeners = new ArrayList<>();

    private float valueFrom = 0f;
    private float valueTo = 1f;
    private float stepSize = 0f;
    /**
     * -1 means no thumb is being moved; set on down, reset on up or cancel, and reset when
     * setValues leaves fewer thumbs than this index.
     */
    private int activeThumbIndex = -1;
    private boolean tracking = false;
    private boolean tickVisible = true;

    private final int trackSidePadding;
    private final int trackHeight;
    private final int thumbSize;

    private final Paint activeTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactiveTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    private ColorStateList trackActiveTintList;
    private ColorStateList trackInactiveTintList;
    private ColorStateList thumbTintList;
    private Drawable thumbDrawable;
    @Nullable
    private LabelFormatter labelFormatter;

    public BaseSliderCompat(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        // These overridable getters run from this constructor before any subclass field is
        // initialised, so overrides must not rely on subclass fields.
        trackSidePadding = getDefaultTrackSidePadding(res);
        trackHeight = getDefaultTrackHeight(res);
        // The size used for a thumb drawable that reports no intrinsic size: the track height less
        // 2 dp on each side, never under 1 px.
        thumbSize = Math.max(1, trackHeight - 2 * Math.round(res.getDisplayMetrics().density * 2));

        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.stepSize, android.R.attr.valueFrom, android.R.attr.valueTo});
        // Fields are set directly: the subclass is not constructed yet, so its setters must not run.
        // The attributes are in ascending id order, as obtainStyledAttributes needs.
        stepSize = a.getFloat(0, stepSize);
        valueFrom = a.getFloat(1, valueFrom);
        valueTo = a.getFloat(2, valueTo);
        a.recycle();
        // Starts with one thumb at valueFrom; setValues ignores an empty array, so it keeps at
        // least one.
        values.add(valueFrom);

        trackActiveTintList = ColorStateList.valueOf(Color.WHITE);
        trackInactiveTintList = ColorStateList.valueOf(Color.argb(77, 255, 255, 255));
        thumbTintList = ColorStateList.valueOf(Color.WHITE);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        thumbDrawable = circle;
        tickPaint.setColor(Color.argb(128, 255, 255, 255));
        // Picks the track colours for the current drawable state.
        updatePaintColors();
        setFocusable(true);
    }

    // ---- values

    public float getValueFrom() {
        return valueFrom;
    }

    public void setValueFrom(float valueFrom) {
        // Existing values are clamped into the new range without notifying listeners. clamp orders
        // the bounds itself, so valueFrom above valueTo still clamps.
        this.valueFrom = valueFrom;
        clampValues();
    }

    public float getValueTo() {
        return valueTo;
    }

    public void setValueTo(float valueTo) {
        this.valueTo = valueTo;
        clampValues();
    }

    public float getStepSize() {
        return stepSize;
    }

    public void setStepSize(float stepSize) {
        // A negative step becomes 0, meaning no snapping. Values already stored are not
        // re-snapped.
        this.stepSize = Math.max(0f, stepSize);
        invalidate();
    }

    @NonNull
    public List<Float> getValues() {
        // Returns a copy, so callers can neither change the slider's values nor see later changes
        // through it.
        return Collections.unmodifiableList(new ArrayList<>(values));
    }

    /** Sets every thumb's value, kept inside the range; listeners hear it as not from the user. */
    public void setValues(@NonNull Float... newValues) {
        if (newValues.length == 0) {
            return;
        }
        // Old values are kept so each index can be compared after the list is replaced.
        List<Float> old = new ArrayList<>(values);
        values.clear();
        for (Float v : newValues) {
            values.add(clamp(v));
        }
        if (activeThumbIndex >= values.size()) {
            activeThumbIndex = -1;
        }
        for (int i = 0; i < values.size(); i++) {
            // A new index has no old value. NaN is unequal to every float, so each new thumb is
            // always reported.
            float before = i < old.size() ? old.get(i) : Float.NaN;
            // values.get(i) is unboxed here, so this compares numbers, not Float objects.
            if (before != values.get(i)) {
                dispatchValueChanged(i, before, values.get(i), false);
            }
        }
        invalidate();
    }

    private void clampValues() {
        for (int i = 0; i < values.size(); i++) {
            values.set(i, clamp(values.get(i)));
        }
        invalidate();
    }

    private float clamp(float v) {
        float lo = Math.min(valueFrom, valueTo);
        float hi = Math.max(valueFrom, valueTo);
        return Math.max(lo, Math.min(hi, v));
    }

    private float snap(float v) {
        if (stepSize <= 0f) {
            return v;
        }
        // Steps are counted from valueFrom and then clamped, since rounding can overshoot.
        // Example: range 0..1, step 0.25, v = 0.6 gives round(2.4) = 2, so 0.5. With step 0.4 and
        // v = 1, round(2.5) = 3 gives 1.2, which clamps to 1.
        return clamp(valueFrom + Math.round((v - valueFrom) / stepSize) * stepSize);
    }

    /** Position of v in the range as 0..1. */
    protected float normalizeValue(float v) {
        float range = valueTo - valueFrom;
        // A zero-width range maps every value to the start.
        if (range == 0f) {
            return 0f;
        }
        return (v - valueFrom) / range;
    }

    private void setValueFromUser(int index, float v) {
        float nv = snap(v);
        float old = values.get(index);
        // Drag events that snap to the value already stored notify no one and do not redraw.
        if (old == nv) {
            return;
        }
        values.set(index, nv);
        dispatchValueChanged(index, old, nv, true);
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private void dispatchValueChanged(int index, float old, float nv, boolean fromUser) {
        // A copy is iterated, so a listener may remove itself during the call.
        for (L l : new ArrayList<>(changeListeners)) {
            l.onValueChange((S) this, nv, fromUser);
        }
        // Only user changes reach the subclass hook, after the listeners.
        if (fromUser) {
            onThumbValueChanged(index, old, nv);
        }
    }

    /** Called after the user moved a thumb to a new value and the change listeners heard it. */
    protected void onThumbValueChanged(int index, float old, float value) {
    }

    // ---- listeners

    public void addOnChangeListener(@NonNull L listener) {
        changeListeners.add(listener);
    }

    public void removeOnChangeListener(@NonNull L listener) {
        changeListeners.remove(listener);
    }

    public void clearOnChangeListeners() {
        changeListeners.clear();
    }

    public void addOnSliderTouchListener(@NonNull T listener) {
        touchListeners.add(listener);
    }

    public void removeOnSliderTouchListener(@NonNull T listener) {
        touchListeners.remove(listener);
    }

    public void clearOnSliderTouchListeners() {
        touchListeners.clear();
    }

    /** True while a finger drags a thumb. */
    public boolean isTracking() {
        return tracking;
    }

    // ---- formatting

    public void setLabelFormatter(@Nullable LabelFormatter formatter) {
        this.labelFormatter = formatter;
    }

    /** The value as the label formatter writes it; whole numbers without decimals otherwise. */
    @NonNull
    protected String formatValue(float value) {
        if (labelFormatter != null) {
            return labelFormatter.getFormattedValue(value);
        }
        // Example: 3.0 gives "3" and 2.5 gives "2.50". Locale.US keeps the dot as the decimal
        // separator on every device locale.
        if (value == (int) value) {
            return String.valueOf((int) value);
        }
        return String.format(Locale.US, "%.2f", value);
    }

    // ---- colors and thumb

    @NonNull
    protected Paint getActiveTrackPaint() {
        return activeTrackPaint;
    }

    @NonNull
    public ColorStateList getTrackActiveTintList() {
        return trackActiveTintList;
    }

    public void setTrackActiveTintList(@NonNull ColorStateList list) {
        trackActiveTintList = list;
        updatePaintColors();
        invalidate();
    }

    @NonNull
    public ColorStateList getTrackInactiveTintList() {
        return trackInactiveTintList;
    }

    public void setTrackInactiveTintList(@NonNull ColorStateList list) {
        trackInactiveTintList = list;
        updatePaintColors();
        invalidate();
    }

    @NonNull
    public ColorStateList getThumbTintList() {
        return thumbTintList;
    }

    public void setThumbTintList(@NonNull ColorStateList list) {
        thumbTintList = list;
        invalidate();
    }

    public void setTickVisible(boolean visible) {
        tickVisible = visible;
        invalidate();
    }

    public void setCustomThumbDrawable(@NonNull Drawable drawable) {
        // mutate lets the tint and bounds set in onDraw apply to this drawable alone and not to
        // others sharing its state. requestLayout is needed because the thumb's height feeds
        // onMeasure.
        thumbDrawable = drawable.mutate();
        requestLayout();
        invalidate();
    }

    public void setCustomThumbDrawable(@DrawableRes int drawableResId) {
        Drawable d = ContextCompat.getDrawable(getContext(), drawableResId);
        // A null drawable leaves the current thumb in place.
        if (d != null) {
            setCustomThumbDrawable(d);
        }
    }

    private void updatePaintColors() {
        int[] state = getDrawableState();
        // Each list gives its colour for the view's current state, or its default colour when no
        // state entry matches.
        activeTrackPaint.setColor(trackActiveTintList.getColorForState(state, trackActiveTintList.getDefaultColor()));
        inactiveTrackPaint.setColor(trackInactiveTintList.getColorForState(state, trackInactiveTintList.getDefaultColor()));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed, which is set during a drag, and enabled changes both pick new track colours
        // here.
        updatePaintColors();
    }

    // ---- geometry

    protected int getDefaultTrackSidePadding(@NonNull Resources resources) {
        // 12 dp rounded to pixels, for example 24 px at density 2.
        return Math.round(resources.getDisplayMetrics().density * 12);
    }

    protected int getDefaultTrackHeight(@NonNull Resources resources) {
        // 4 dp rounded to pixels, for example 8 px at density 2.
        return Math.round(resources.getDisplayMetrics().density * 4);
    }

    protected int getTrackSidePadding() {
        return trackSidePadding;
    }

    protected int getTrackWidth() {
        // The track spans the width less the side padding at both ends, and never goes below zero.
        return Math.max(0, getWidth() - 2 * trackSidePadding);
    }

    protected boolean isRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** When true a thumb's centre runs over the whole track; otherwise the thumb stays inside it. */
    protected boolean isCenteredThumb() {
        return true;
    }

    /** Start and end of the active track as 0..1 fractions, from valueFrom up to the largest value. */
    @NonNull
    protected float[] getActiveRange() {
        // Starts at valueFrom, so the end is never before the range start.
        float max = valueFrom;
        for (Float v : values) {
            max = Math.max(max, v);
        }
        // One thumb fills from the range start; several fill between the smallest and largest
        // value. Example: range 0..10, values 2 and 8 give [0.2, 0.8]. A single value 3 gives [0,
        // 0.3], and [0.7, 1] in right-to-left layout.
        float start = values.size() > 1 ? normalizeValue(Collections.min(values)) : 0f;
        float end = normalizeValue(max);
        return isRtl() ? new float[]{1f - end, 1f - start} : new float[]{start, end};
    }

    protected boolean isActiveTrackVisible() {
        float[] r = getActiveRange();
        // Nothing is drawn when start equals end, such as a single thumb at valueFrom.
        return r[1] > r[0];
    }

    private int thumbWidth() {
        int w = thumbDrawable.getIntrinsicWidth();
        // A GradientDrawable with no size set reports -1, so the default thumb uses thumbSize.
        return w > 0 ? w : thumbSize;
    }

    private int thumbHeight() {
        int h = thumbDrawable.getIntrinsicHeight();
        return h > 0 ? h : thumbSize;
    }

    private float positionToX(float fraction) {
        // In right-to-left layout the fraction is mirrored before it is mapped to x.
        float f = isRtl() ? 1f - fraction : fraction;
        if (isCenteredThumb()) {
            // Example: width 200 px, side padding 24 gives a track width of 152, and fraction 0.5
            // gives 24 + 76 = 100.
            return trackSidePadding + f * getTrackWidth();
        }
        int w = thumbWidth();
        // The thumb's half-width is inset at both ends so it never passes the track edges.
        // Example: thumb 20 px on the same track gives 24 + 10 + 0.5 * 132 = 100.
        return trackSidePadding + w / 2f + f * (getTrackWidth() - w);
    }

    private float xToValue(float x) {
        float span;
        float start;
        if (isCenteredThumb()) {
            start = trackSidePadding;
            span = getTrackWidth();
        } else {
            int w = thumbWidth();
            start = trackSidePadding + w / 2f;
            span = getTrackWidth() - w;
        }
        // Touches past either end clamp to the nearest end of the range. With no span the fraction
        // is 0, which becomes the far end in right-to-left layout.
        float f = span <= 0f ? 0f : Math.max(0f, Math.min(1f, (x - start) / span));
        if (isRtl()) {
            f = 1f - f;
        }
        // No snapping here; setValueFromUser snaps the result.
        return valueFrom + f * (valueTo - valueFrom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to the larger of track and thumb plus vertical padding, whatever
        // size the parent offers.
        int h = Math.max(trackHeight, thumbHeight()) + getPaddingTop() + getPaddingBottom();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    // ---- drawing

    private int trackCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int trackWidth = getTrackWidth();
        int top = trackCenterY();
        float radius = trackHeight / 2f;
        float left = trackSidePadding;
        trackRect.set(left, top - radius, left + trackWidth, top + radius);
        canvas.drawRoundRect(trackRect, radius, radius, inactiveTrackPaint);
        if (isActiveTrackVisible()) {
            float[] r = getActiveRange();
            // The active range is already mirrored for right-to-left layout, so its fractions are
            // applied from the left edge.
            trackRect.set(left + r[0] * trackWidth, top - radius, left + r[1] * trackWidth, top + radius);
            canvas.drawRoundRect(trackRect, radius, radius, activeTrackPaint);
        }
        if (tickVisible && stepSize > 0f && valueTo != valueFrom) {
            int count = Math.round(Math.abs(valueTo - valueFrom) / stepSize);
            // The dots are drawn only when the gap between them is at least four track radii.
            // Example at density 2: radius 4 needs a 16 px gap, so a 300 px track over 0..10 with
            // step 1 gives 30 px gaps and 11 dots of radius 2.
            if (count > 0 && trackWidth / (float) count >= radius * 4) {
                for (int i = 0; i <= count; i++) {
                    canvas.drawCircle(left + trackWidth * i / (float) count, top, radius / 2f, tickPaint);
                }
            }
        }
        // The hook draws before the thumbs, so the thumbs cover whatever it draws.
        drawBalanceThumb(canvas, trackWidth, top);
        // Bounds stay at the origin and the tint is reapplied each frame; each thumb is placed by
        // moving the canvas, not the bounds.
        thumbDrawable.setBounds(0, 0, thumbWidth(), thumbHeight());
        thumbDrawable.setTintList(thumbTintList);
        for (Float v : values) {
            drawThumbAtPosition(canvas, trackWidth, top, v, thumbDrawable);
        }
    }

    /** Draws a thumb (bounds at 0,0) centred on value position's x and on top. */
    protected void drawThumbAtPosition(@NonNull Canvas canvas, int trackWidth, int top, float position, @NonNull Drawable thumb) {
        canvas.save();
        // Centring uses the passed drawable's own bounds, so a subclass can pass a thumb of
        // another size.
        canvas.translate(positionToX(normalizeValue(position)) - thumb.getBounds().width() / 2f,
                top - thumb.getBounds().height() / 2f);
        drawThumbWithClearance(canvas, thumb);
        canvas.restore();
    }

    protected void drawThumbWithClearance(@NonNull Canvas canvas, @NonNull Drawable thumb) {
        thumb.draw(canvas);
    }

    /** Hook for a marker under the thumbs; the plain slider has none. */
    protected void drawBalanceThumb(@NonNull Canvas canvas, int trackWidth, int top) {
    }

    // ---- touch

    protected int getActiveThumbIndex() {
        return activeThumbIndex;
    }

    protected void setActiveThumbIndex(int index) {
        activeThumbIndex = index;
    }

    /** Called when the thumb that the finger moves changes (-1: none). */
    protected void onThumbIndexChanged(int index) {
        invalidate();
    }

    private float downX;

    /** Picks the thumb nearest to the touch; false when there is none. */
    protected boolean ensureActiveThumb() {
        // A thumb chosen beforehand, for example by a subclass through setActiveThumbIndex, is
        // kept.
        if (activeThumbIndex != -1) {
            return true;
        }
        float best = Float.MAX_VALUE;
        for (int i = 0; i < values.size(); i++) {
            float d = Math.abs(positionToX(normalizeValue(values.get(i))) - downX);
            // Strict comparison means that on a tie the thumb with the lowest index wins.
            if (d < best) {
                best = d;
                activeThumbIndex = i;
            }
        }
        return activeThumbIndex != -1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                int before = activeThumbIndex;
                // Returning false declines the whole gesture.
                if (!ensureActiveThumb()) {
                    return false;
                }
                // The hook runs only when the choice of thumb changed.
                if (before != activeThumbIndex) {
                    onThumbIndexChanged(activeThumbIndex);
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                tracking = true;
                setPressed(true);
                for (T l : new ArrayList<>(touchListeners)) {
                    l.onStartTrackingTouch((S) this);
                }
                // The down event itself moves the chosen thumb to the finger.
                setValueFromUser(activeThumbIndex, xToValue(x));
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored unless a down event started tracking.
                if (tracking && activeThumbIndex != -1) {
                    setValueFromUser(activeThumbIndex, xToValue(x));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    // Only UP applies the last position; CANCEL keeps the value from the last
                    // move.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && activeThumbIndex != -1) {
                        setValueFromUser(activeThumbIndex, xToValue(x));
                    }
                    tracking = false;
                    setPressed(false);
                    for (T l : new ArrayList<>(touchListeners)) {
                        l.onStopTrackingTouch((S) this);
                    }
                }
                // The thumb is reset and the hook called with -1 even when no drag was tracked, so
                // subclasses can redraw without a thumb.
                activeThumbIndex = -1;
                onThumbIndexChanged(-1);
                return true;
            default:
                // Other actions, such as a second pointer going down, fall through to View's own
                // handling.
                return super.onTouchEvent(event);
        }
    }
}
