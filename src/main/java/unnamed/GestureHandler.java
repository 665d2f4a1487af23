/*
 * Routes touch events for a hair layer in an editor view, choosing one of two paths for each
 * gesture. While state is ACTIVE (1), events go to a lazily created TouchGestureDetector, whose
 * listener is set by addCallback; otherwise they go to the corner handle the target has selected.
 * Each ACTION_DOWN resets state to IDLE (0), and a second finger or onDragStart can then set
 * ACTIVE or INVALID (-1). The target is fetched from targetProvider on every call, so it may be
 * null or differ between calls.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.compose.runtime.internal.StabilityInferred;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.annotation.AnnotationRetention;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(
        parameters = 0
)
public final class GestureHandler implements TouchListener {
    public static final int STABILITY_BITS = 8;
    @NonNull2
    public final OrgDrawProxyView view;
    @NonNull2
    public final Function0<HairLayerView> targetProvider;
    @NonNull2
    public final Lazy tool$delegate = LazyKt.lazy((Function0)(new Function0() {
        @NonNull2
        public final TouchGestureDetector invoke() {
            return new TouchGestureDetector();
        }
    }));
    // One of the GestureMode values.
    public int state;

    public GestureHandler(@NonNull2 OrgDrawProxyView view, @NonNull2 Function0<HairLayerView> targetProvider) {
        this.view = view;
        this.targetProvider = targetProvider;
    }

    private final TouchGestureDetector getTool() {
        return (TouchGestureDetector)this.tool$delegate.getValue();
    }

    /**
     * Asks the provider again on each call, and callers check for a null result.
     */
    public final HairLayerView getTarget() {
        return this.targetProvider.invoke();
    }

    @Override
    public boolean onTouchConsumed(@NonNull2 MotionEvent event) {
        HairLayerView target;
        // A new gesture starts IDLE; its drag start (or a second finger) picks the mode again.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.resetGesture();
        }

        // The handle under the first finger is picked before the routing
        // below.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Selection runs before the routing below, so the handle branch sees the handle chosen
            // for this same down event.
            target = this.getTarget();
            if (target != null) {
                target.selectHandleAt(event.getX(), event.getY());
            }
        }

        // A second finger switches to tool mode, but only when
        // the target exists, is enabled and is active.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            target = this.getTarget();
            if (target == null) {
                return false;
            }

            if (!target.getEnabled()) {
                return false;
            }

            if (!target.getActive()) {
                return false;
            }

            // Each failed check above returns false at once, so that pointer-down reaches neither
            // path and state is left unchanged.
            this.state = 1;
        }

        // In ACTIVE mode, every later event of the gesture, including moves and the lift, goes to
        // the detector and is reported as consumed.
        if (this.state == 1) {
            this.getTool().handleTouch(event);
            this.view.invalidate();
            return true;
        } else {
            target = this.getTarget();
            Handle handle;
            CornerHandle cornerHandle;
            if (target != null) {
                handle = target.getSelectedHandle();
                if (handle != null) {
                    // Only a CornerHandle takes touches here; any other selected handle, or none
                    // at all, leaves the event unconsumed.
                    cornerHandle = handle instanceof CornerHandle ? (CornerHandle)handle : null;
                    if (cornerHandle != null) {
                        boolean handled = cornerHandle.handleTouch(event, target);
                        this.view.invalidate();
                        return handled;
                    }
                }
            }

            return false;
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        return false;
    }

    /**
     * A touch lifted where it went down (the editor hands it on). Redraws only when the target
     * handled the tap.
     */
    public void onTap(float x, float y) {
        HairLayerView target;
        label15: {
            target = this.getTarget();
            if (target != null && target.performTap(x, y)) {
                break label15;
            }

            return;
        }

        this.view.invalidate();
    }

    @Override
    public void onDragStart(@NonNull2 MotionEvent event, float x, float y) {
        HairLayerView target = this.getTarget();
        if (target == null) {
            return;
        }

        // Picking a handle comes first: when selectAt succeeds, the mode is left as it is and only
        // a redraw follows.
        if (target.selectAt(x, y)) {
            this.view.invalidate();
        } else if (target.getActive() && this.state == 0) {
            this.state = target.acceptsGestureAt(x, y) ? 1 : -1;
        }

    }

    @Override
    public void onLongPress(@NonNull2 MotionEvent event) {
        HairLayerView target;
        label15: {
            target = this.getTarget();
            // A long press only redraws, and only when the point hits the target; the mode and the
            // selection are not touched here.
            if (target != null && target.hitTest(event.getX(), event.getY())) {
                break label15;
            }

            return;
        }

        this.view.invalidate();
    }

    @Override
    public boolean onDoubleTap(@NonNull2 MotionEvent event) {
        HairLayerView target = this.getTarget();
        if (target != null) {
            target.toggleActive(event.getX(), event.getY());
        }

        // The view is redrawn and the tap is reported as consumed even when there is no target.
        this.view.invalidate();
        return true;
    }

    public void resetGesture() {
        // Back to IDLE; this runs on each ACTION_DOWN and when a drag lifts.
        this.state = 0;
    }

    /** The drag lifted: the gesture is over. */
    @Override
    public void onDragTransform(@NonNull2 MotionEvent event, float x, float y) {
        this.resetGesture();
    }

    @Override
    public boolean isReady() {
        // Ready exactly when the provider currently returns a target.
        return this.getTarget() != null;
    }

    /** Draws the hair layer only: the editor has drawn the picture under it. */
    @Override
    public boolean draw(@NonNull2 Canvas canvas, @NonNull2 Matrix parentMatrix, @Nullable ImageWrapper drawContext) {
        HairLayerView target = this.getTarget();
        if (target != null) {
            target.drawIfEnabled(canvas);
        }
        // Reports true whenever a target exists, whatever drawIfEnabled does.
        return target != null;
    }

    @Override
    public void onTouchDown(@NonNull2 MotionEvent event) {
        // This and the overrides below, down to onScroll, only call the interface defaults and add
        // no behavior of their own.
        TouchListener.super.onTouchDown(event);
    }

    @Override
    public void drawOverlay(@NonNull2 Canvas canvas, @NonNull2 Matrix parentMatrix, @Nullable ImageWrapper drawContext) {
        TouchListener.super.drawOverlay(canvas, parentMatrix, drawContext);
    }

    @Override
    public float getStrokeWidth() {
        return TouchListener.super.getStrokeWidth();
    }

    @Override
    public void onTouchEnd(@NonNull2 MotionEvent event) {
        TouchListener.super.onTouchEnd(event);
    }

    @Override
    public void onShowPress(@NonNull2 MotionEvent event) {
        TouchListener.super.onShowPress(event);
    }

    @Override
    public void onTouchCancel(@NonNull2 MotionEvent event) {
        TouchListener.super.onTouchCancel(event);
    }

    @Override
    public boolean onTouchMoveEvent(@NonNull2 MotionEvent event) {
        return TouchListener.super.onTouchMoveEvent(event);
    }

    @Override
    public void onScroll(@NonNull2 MotionEvent event, float x, float y) {
        TouchListener.super.onScroll(event, x, y);
    }

    /** Two-finger moves, pinches and turns of the hair go to listener. */
    public final void addCallback(@NonNull2 TouchGestureDetector.GestureListener listener) {
        // Sets the listener on the single shared detector, so it applies to every later gesture.
        this.getTool().setListener(listener);
    }

    @Retention(RetentionPolicy.SOURCE)
    @kotlin.annotation.Retention(
            AnnotationRetention.SOURCE
    )
    public @interface GestureMode {
        /**
         * SOURCE retention makes the annotation a compile-time marker only; the class compares
         * state against the raw ints 1 and 0.
         */
        int INVALID = -1;
        int IDLE = 0;
        int ACTIVE = 1;
        @NonNull2
        Levels DEFAULT = Levels.INSTANCE;

        public static final class Levels {
            public static final int MINUS_ONE = -1;
            public static final int ZERO = 0;
            public static final int ONE = 1;
            public static final Levels INSTANCE = new Levels();
        }
    }
}
