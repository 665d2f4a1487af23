/*
 * Overlay renderer for a BasePhotoFixLayer. After its matrices update, it measures the layer's
 * controller with its own padding. It draws through the layer's delegate using the controller's
 * matrix and drawable, and falls back to the controller's onDraw. It routes touches through the
 * delegate, the scale handling and the layer's gesture handler, reading the controller and
 * delegate from the layer on each call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

public final class OverlayLayer extends AbstractProxyRenderer {
    private final BasePhotoFixLayer layer;

    public OverlayLayer(BasePhotoFixLayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    public void updateMatrices() {
        super.updateMatrices();
        // A separate Rect is passed, so the controller's measurement works on a copy of the
        // padding values.
        Rect rect = new Rect();
        rect.set(this.getPadding());
        BaseProxyRenderer renderer = BasePhotoFixLayer.controllerOf(this.layer);
        // Before getOrCreateController has run, there is no controller and measuring is skipped.
        if (renderer != null) {
            renderer.onMeasure(this.getWidth(), this.getHeight(), rect);
        }

    }

    @Override
    public void drawContent(@NonNull2 Canvas canvas) {
        // When attached, the controller draws whenever drawWithMatrix returns false, which
        // includes having no delegate. When not attached, the controller draws only if there is no
        // delegate, since drawOverlay returns nothing.
        if (this.layer.isAttached()) {
            if (!this.layer.drawWithMatrix(canvas, this.layer.getOrCreateController().getDrawMatrix(), this.layer.getOrCreateController().getCurrentDrawable())) {
                this.layer.getOrCreateController().onDraw(canvas);
            }
        } else {
            BaseSession delegate = this.layer.getCurrentDelegate();
            if (delegate != null) {
                delegate.drawOverlay(canvas, this.layer.getOrCreateController().getDrawMatrix(), this.layer.getOrCreateController().getCurrentDrawable());
            } else {
                this.layer.getOrCreateController().onDraw(canvas);
            }
        }
    }

    @Override
    public boolean handleTouchEvent(@NonNull2 MotionEvent event) {
        boolean handled = false;
        BaseSession delegate = this.layer.getCurrentDelegate();
        // Without a delegate, or when the layer declines to intercept, the event is reported as
        // not handled.
        if (delegate == null) {
            return false;
        } else {
            boolean intercepted = this.layer.onInterceptTouch(event);
            if (!intercepted) {
                return false;
            } else {
                // ACTION_DOWN starts the gesture on the delegate. ACTION_UP or ACTION_CANCEL
                // further down ends it, whichever branch the event took.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    this.layer.onGestureStart();
                }

                if (!this.layer.handleScaleTouch(event)) {
                    // A leftover consumed flag with only one pointer is cleared and reported to
                    // the delegate as a drag.
                    if (this.layer.isEventConsumed() && event.getPointerCount() == 1) {
                        this.layer.setEventConsumed(false);
                        this.layer.onTouchDrag(event);
                    }

                    // When the gesture handler does not take the event and touch is suppressed or
                    // a gesture is active, the event goes to the delegate's touch callbacks and
                    // the method returns false.
                    if (!BasePhotoFixLayer.gestureHandlerOf(this.layer).handleTouch(event, this.layer.isSuppressed())
                            && (this.layer.isSuppressed() || BasePhotoFixLayer.gestureHandlerOf(this.layer).isActive())) {
                        if (!this.layer.isEventConsumed()) {
                            this.layer.setEventConsumed(true);
                            this.layer.onTouchBegin(event);
                            // A copy is changed to ACTION_DOWN so the original event stays as it
                            // was; the copy is recycled right after use.
                            MotionEvent downEvent = MotionEvent.obtain(event);
                            downEvent.setAction(MotionEvent.ACTION_DOWN);
                            this.layer.onOverlayTouch(downEvent);
                            downEvent.recycle();
                        }

                        this.layer.onTouchEnd(event);
                        this.layer.onTouchMove(event);
                    } else {
                        // Either the gesture handler took the event, or touch is not suppressed
                        // and no gesture is active; both count as handled.
                        handled = true;
                    }
                } else {
                    handled = true;
                }

                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    this.layer.onGestureEnd();
                }

                return handled;
            }
        }
    }
}
