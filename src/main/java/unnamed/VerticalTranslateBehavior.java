/*
 * The vertical form of RecyclerAttachment. Its start state records translationY and the view
 * height, and its detector accepts moves that are at least as vertical as horizontal. Offsets are
 * applied as translationY, and with an event also present, the event is shifted to match.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class VerticalTranslateBehavior<T extends View> extends RecyclerAttachment<T> {

    public VerticalTranslateBehavior(SwipeableView<T> swipeableView) {
        // Defaults: scaleDenominator 3, maxVelocityActionStrength 1 and endThreshold -2.
        this(swipeableView, 3.0f, 1.0f, -2.0f);
    }

    public VerticalTranslateBehavior(SwipeableView<T> swipeableView, float scaleDenominator, float maxVelocityActionStrength, float endThreshold) {
        // Passes endThreshold first; the parent's order differs from this constructor's.
        super(swipeableView, endThreshold, scaleDenominator, maxVelocityActionStrength);
    }

    @Override
    public RecyclerAttachment.StartState createStartState() {
        return new TranslationStartAction();
    }

    @Override
    public RecyclerAttachment.Detector createDetector() {
        return new DragTouchHandler();
    }

    @Override
    public void applyOffset(View view, float translate) {
        view.setTranslationY(translate);
    }

    @Override
    public void applyOffsetWithEvent(View view, float translate, MotionEvent motionEvent) {
        view.setTranslationY(translate);
        // offsetLocation adds translate minus the current y, so the event's y becomes translate.
        // For example, y=120 and translate=40 gives an offset of -80 and a new y of 40.
        motionEvent.offsetLocation(0.0f, translate - motionEvent.getY(0));
    }

    public static class TranslationStartAction extends RecyclerAttachment.StartState {

        public TranslationStartAction() {
            this.property = View.TRANSLATION_Y;
        }

        @Override
        public void captureState(View v) {
            startValue = v.getTranslationY();
            // Along this axis the height is the extent, stored in the inherited width field.
            width = v.getHeight();
        }
    }

    public static class DragTouchHandler extends RecyclerAttachment.Detector {

        @Override
        public boolean detect(View v, MotionEvent event) {
            int historicalSize = event.getHistorySize();
            // At least one historical sample is needed to measure movement since the previous one.
            if (historicalSize == 0) {
                return false;
            }
            float historicalY = event.getHistoricalY(0, 0);
            float verticalMovement = event.getY(0) - historicalY;
            // Mostly horizontal movement is not handled here
            if (Math.abs(event.getX(0) - event.getHistoricalX(0, 0)) > Math.abs(verticalMovement)) {
                return false;
            }
            startTranslation = v.getTranslationY();
            deltaX = verticalMovement;
            // A positive delta means downward movement, because screen y grows downward; it is
            // stored in the inherited swipeRight flag.
            swipeRight = verticalMovement > 0;
            return true;
        }
    }
}
