package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.telsatec.oneclickcutout.render.auxiliary.AuxiliaryLineManager;
import com.telsatec.oneclickcutout.render.auxiliary.OffsetAnimator;

/**
 * A snapping guide of the cutout editor. Subclasses snap one value (a delta in pixels or degrees)
 * toward their target; a NaN result means "no snap". Groups route the calls to their children.
 */
public abstract class AuxiliaryLine {

    private boolean enabled = true;
    private boolean snapped;

    // Animators the lines keep their snapping state in; both are cleared by resetAll().
    private final OffsetAnimator first = new OffsetAnimator(() -> 0f, () -> 6f, () -> 12f);
    private final OffsetAnimator second = new OffsetAnimator(() -> 0f, () -> 6f, () -> 12f);

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** True while the line holds a snap. */
    public boolean isSnapped() {
        return snapped;
    }

    public void setSnapped(boolean snapped) {
        this.snapped = snapped;
    }

    /** A ready line is the one a group selects and aligns with. */
    public boolean isReady() {
        return snapped;
    }

    public OffsetAnimator firstAnimator() {
        return first;
    }

    public OffsetAnimator secondAnimator() {
        return second;
    }

    public void reset() {
    }

    public void resetAll() {
        first.resetState();
        second.resetState();
    }

    /** Clears the line's state: its own reset, its animators and the snap. */
    public void resetLine() {
        reset();
        resetAll();
        setSnapped(false);
    }

    /** Re-reads the line's state before a gesture step (only while enabled). */
    public void prepare(AuxiliaryLineManager manager) {
        if (enabled) refresh(manager);
    }

    public void refresh(AuxiliaryLineManager manager) {
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void draw(AuxiliaryLineManager manager, Canvas canvas, Paint paint) {
        if (enabled) onDraw(manager, canvas, paint);
    }

    protected void onDraw(AuxiliaryLineManager manager, Canvas canvas, Paint paint) {
    }

    /** Snaps a delta toward this line's position; NaN when it does not snap. */
    public float snapPos(AuxiliaryLineManager manager, float delta) {
        return Float.NaN;
    }

    public float clampStart(AuxiliaryLineManager manager, float distance, float currentStart, float currentEnd) {
        return Float.NaN;
    }

    public float clampEnd(AuxiliaryLineManager manager, float distance, float currentStart, float currentEnd) {
        return Float.NaN;
    }

    public final float alignX(AuxiliaryLineManager manager, float initialX, float top, float bottom) {
        return enabled ? onAlignX(manager, initialX, top, bottom) : Float.NaN;
    }

    public final float alignY(AuxiliaryLineManager manager, float initialY, float left, float right) {
        return enabled ? onAlignY(manager, initialY, left, right) : Float.NaN;
    }

    public final float alignWidth(AuxiliaryLineManager manager, float initialWidth) {
        return enabled ? onAlignWidth(manager, initialWidth) : Float.NaN;
    }

    public final float alignHeight(AuxiliaryLineManager manager, float initialHeight) {
        return enabled ? onAlignHeight(manager, initialHeight) : Float.NaN;
    }

    protected float onAlignX(AuxiliaryLineManager manager, float initialX, float top, float bottom) {
        return snapPos(manager, initialX);
    }

    protected float onAlignY(AuxiliaryLineManager manager, float initialY, float left, float right) {
        return snapPos(manager, initialY);
    }

    protected float onAlignWidth(AuxiliaryLineManager manager, float initialWidth) {
        return clampEnd(manager, initialWidth, Float.NaN, Float.NaN);
    }

    protected float onAlignHeight(AuxiliaryLineManager manager, float initialHeight) {
        return clampEnd(manager, initialHeight, Float.NaN, Float.NaN);
    }

    /** Horizontal drag step: the vertical lines snap the x delta. */
    public float snapX(AuxiliaryLineManager manager, float dx) {
        return alignX(manager, dx, Float.NaN, Float.NaN);
    }

    /** Vertical drag step: the horizontal lines snap the y delta. */
    public float snapY(AuxiliaryLineManager manager, float dy) {
        return alignY(manager, dy, Float.NaN, Float.NaN);
    }

    /** Rotation step: the angle lines snap the angle delta; the pivot rides along as the extra pair. */
    public float snapAngle(AuxiliaryLineManager manager, float angle, float px, float py) {
        return alignX(manager, angle, px, py);
    }
}
