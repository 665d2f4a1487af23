package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class VerticalTranslateBehavior<T extends View> extends RecyclerAttachment<T> {

    public VerticalTranslateBehavior(SwipeableView<T> swipeableView) {
        this(swipeableView, 3.0f, 1.0f, -2.0f);
    }

    public VerticalTranslateBehavior(SwipeableView<T> swipeableView, float scaleDenominator, float maxVelocityActionStrength, float endThreshold) {
        // The super constructor takes endThreshold first, so its order differs from this one;
        // match arguments by name.
        super(swipeableView, endThreshold, scaleDenominator, maxVelocityActionStrength);
    }

    @Override
    public StartAction createStartAction() {
        return new TranslationStartAction();
    }

    @Override
    public EndAction createEndAction() {
        return new DragTouchHandler();
    }

    @Override
    public void setTranslation(View view, float translate) {
        view.setTranslationY(translate);
    }

    @Override
    public void translateWithTouch(View view, float translate, MotionEvent motionEvent) {
        view.setTranslationY(translate);
        motionEvent.offsetLocation(translate - motionEvent.getY(0), 0.0f);
    }

    public static class TranslationStartAction extends StartAction {

        public TranslationStartAction() {
            this.property = View.TRANSLATION_Y;
        }

        @Override
        public void captureStart(View v) {
            translation = v.getTranslationY();
            extent = v.getHeight();
        }
    }

    public static class DragTouchHandler extends EndAction {

        @Override
        public boolean handleMove(View v, MotionEvent event) {
            int historicalSize = event.getHistorySize();
            // With no historical sample there is nothing to measure against, so the move is not
            // handled.
            if (historicalSize == 0) {
                return false;
            }
            float historicalY = event.getHistoricalY(0, 0);
            // Measured from the oldest sample in this batch, pointer 0 only. E.g. Y going from 100
            // to 130 gives delta 30 and increasing true. Equal X and Y movement still counts as
            // vertical.
            float verticalMovement = event.getY(0) - historicalY;
            // Mostly horizontal movement is not handled here
            if (Math.abs(event.getX(0) - event.getHistoricalX(0, 0)) > Math.abs(verticalMovement)) {
                return false;
            }
            translation = v.getTranslationY();
            delta = verticalMovement;
            increasing = verticalMovement > 0;
            return true;
        }
    }
}
