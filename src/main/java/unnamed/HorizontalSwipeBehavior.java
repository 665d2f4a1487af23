/*
 * Specializes RecyclerAttachment to horizontal movement. It supplies a detector that claims
 * gestures whose latest move is at least as horizontal as vertical, a start state that records
 * translationX and width, and offset hooks that write translationX. Offsets applied together with
 * a touch event also shift that event so its first pointer's x equals the new offset.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class HorizontalSwipeBehavior<T extends View> extends RecyclerAttachment<T> {

    public static class SwipeDetector extends RecyclerAttachment.Detector {
        @Override // unnamed.RecyclerAttachment.Detector
        public boolean detect(View view, MotionEvent motionEvent) {
            // Without a historical sample there is no earlier position to compare against, so the
            // gesture is not claimed.
            if (motionEvent.getHistorySize() == 0) {
                return false;
            }
            float y = motionEvent.getY(0) - motionEvent.getHistoricalY(0, 0);
            float x = motionEvent.getX(0) - motionEvent.getHistoricalX(0, 0);
            // Ties count as horizontal: dx=5, dy=5 is accepted, while dx=3, dy=-4 is rejected.
            if (Math.abs(x) < Math.abs(y)) {
                return false;
            }
            this.startTranslation = view.getTranslationX();
            this.deltaX = x;
            this.swipeRight = x > 0.0f;
            return true;
        }
    }

    public static class SwipeStartState extends RecyclerAttachment.StartState {
        public SwipeStartState() {
            this.property = View.TRANSLATION_X;
        }

        @Override // unnamed.RecyclerAttachment.StartState
        public void captureState(View view) {
            this.startValue = view.getTranslationX();
            this.width = view.getWidth();
        }
    }

    public HorizontalSwipeBehavior(SwipeableView<T> swipeableView) {
        this(swipeableView, 3.0f, 1.0f, -2.0f);
    }

    @Override // unnamed.RecyclerAttachment
    public RecyclerAttachment.StartState createStartState() {
        return new SwipeStartState();
    }

    @Override // unnamed.RecyclerAttachment
    public RecyclerAttachment.Detector createDetector() {
        return new SwipeDetector();
    }

    @Override // unnamed.RecyclerAttachment
    public void applyOffset(View view, float f) {
        view.setTranslationX(f);
    }

    @Override // unnamed.RecyclerAttachment
    public void applyOffsetWithEvent(View view, float f, MotionEvent motionEvent) {
        view.setTranslationX(f);
        // Shifting by f minus the current x puts the first pointer's x at f; for example x=40 and
        // f=10 moves the event by -30.
        motionEvent.offsetLocation(f - motionEvent.getX(0), 0.0f);
    }

    public HorizontalSwipeBehavior(SwipeableView<T> swipeableView, float f, float f2, float f3) {
        // The last argument goes to the superclass first, so the defaults 3.0, 1.0, -2.0 arrive
        // there as -2.0, 3.0, 1.0.
        super(swipeableView, f3, f, f2);
    }
}
