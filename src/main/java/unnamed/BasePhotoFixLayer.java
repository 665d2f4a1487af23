/*
 * Base class for photo-fix layers. It owns a lazily created draw controller, an overlay layer and
 * a gesture handler, and forwards most drawing, touch and gesture calls to an optional delegate
 * session. onInitialized wraps the display content in a BitmapLayer, gives it to the controller,
 * sizes the overlay from the bound view and applies the content transform. The delegate comes from
 * createDelegate on the first parentDelegate or requireDelegate call and is cached in
 * fallbackDelegate; onDisplayHide destroys it along with the controller. With no delegate, the
 * forwarding methods do nothing or return false or 0, except onInterceptTouch, which returns true.
 */
package unnamed;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.codeutils.AppUtils;
import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding;
import com.ralbenex.newphotofix.ui.PhotoFixView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

/**
 * 修复处理逻辑
 * 各种修复 都会有很多的共性逻辑，基类统一处理
 */
@StabilityInferred(parameters = 0)
public abstract class BasePhotoFixLayer extends StatefulFragment implements PhotoFixView.Listener, BaseSession, GestureListener.GestureDefaults {
    public static final int $stable = 8;

    /**
     * Holds the OverlayLayer, not a controller. It is built on the first getOverlay call and kept
     * for the life of the layer.
     */
    @NonNull2 public final Lazy proxyController$delegate = LazyKt.lazy(() -> proxyController_delegate$lambda$0(this));
    /**
     * Holds the GestureListener that OverlayLayer reaches through gestureHandlerOf; it is built on
     * first use.
     */
    @NonNull2 public final Lazy gestureDelegate$delegate = LazyKt.lazy(() -> gestureDelegate_delegate$lambda$1(this));
    /**
     * Set through setSuppressed. OverlayLayer passes it to the gesture handler and treats true
     * like an active gesture, so events go to the delegate's touch callbacks.
     */
    public boolean touchSuppressed;
    @Nullable
    public BaseSession fallbackDelegate;
    @Nullable
    public ImageWrapper drawState;
    /**
     * Null until getOrCreateController runs and reset to null by onDisplayHide; controllerOf reads
     * it without creating it.
     */
    @Nullable
    public OrgDrawProxyView controller;

    @Override
    public void onInitialized() {
        this.drawState = new BitmapLayer(this.getImageFixContent().getDisplayContent());
        // This creates the controller before onSizeChanged. OverlayLayer.updateMatrices reads it
        // through controllerOf, which returns null instead of creating one.
        this.getOrCreateController().setPendingDrawableAndApply(this.drawState);
        FragmentNewImageFixBinding binding = this.getBinding();
        // With no binding, the overlay is not measured here and keeps whatever size it had.
        if (binding != null) {
            View editView = binding.photoFixView;
            this.onSizeChanged(editView.getWidth(), editView.getHeight());
        }

        // With the default MatrixImageController, setDrawMatrix wraps the transform in an
        // ObservableMatrix and writes that wrapper back into the content.
        this.getOrCreateController().setDrawMatrix(this.getImageFixContent().getTransform());
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // The overlay's bounds cover the whole view, from 0,0 to w,h.
        this.getOverlay().onMeasure(w, h, new Rect(0, 0, w, h));
    }

    /**
     * Switches proxy mode only on a controller that already exists; it never creates one.
     */
    public void onActiveChanged(boolean isActive) {
        OrgDrawProxyView current = this.controller;
        if (isActive) {
            if (current != null) {
                current.enableProxyMode();
            }
        } else {
            if (current != null) {
                current.disableProxyMode();
            }
        }
    }

    @Override
    public void drawOverlay(@NonNull2 Canvas canvas) {
        this.getOverlay().draw(canvas);
    }

    /**
     * Returns false when there is no delegate, and OverlayLayer.drawContent then lets the
     * controller draw itself.
     */
    @Override
    public boolean drawWithMatrix(@NonNull2 Canvas canvas, @NonNull2 Matrix matrix, @Nullable ImageWrapper drawable) {
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            return currentDelegate.drawWithMatrix(canvas, matrix, drawable);
        }
        return false;
    }

    @Override
    public void drawOverlay(@NonNull2 Canvas canvas, @NonNull2 Matrix matrix, @Nullable ImageWrapper drawable) {
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            currentDelegate.drawOverlay(canvas, matrix, drawable);
        }

    }

    @Override
    public void onGestureCancel() {
        // Gesture calls reach the delegate only when it implements GestureDefaults. Otherwise they
        // are dropped.
        GestureListener.GestureDefaults callback = this.getGestureDelegate();
        if (callback != null) {
            callback.onGestureCancel();
        }
    }

    @Override
    public void onScaleBegin(@NonNull2 MotionEvent event, float y1, float y2) {
        GestureListener.GestureDefaults callback = this.getGestureDelegate();
        if (callback != null) {
            callback.onScaleBegin(event, y1, y2);
        }
    }

    @Override
    public void onScaleMove(@NonNull2 MotionEvent event, float y1, float y2) {
        GestureListener.GestureDefaults callback = this.getGestureDelegate();
        if (callback != null) {
            callback.onScaleMove(event, y1, y2);
        }
    }

    @Override
    public void onScaleEnd(@NonNull2 MotionEvent event, float y1, float y2) {
        GestureListener.GestureDefaults callback = this.getGestureDelegate();
        if (callback != null) {
            callback.onScaleEnd(event, y1, y2);
        }
    }

    @Override
    public void onScroll(@NonNull2 MotionEvent event, float y1, float y2) {
        GestureListener.GestureDefaults callback = this.getGestureDelegate();
        if (callback != null) {
            callback.onScroll(event, y1, y2);
        }
    }

    @Override
    public void onPan(@NonNull2 MotionEvent event, float distanceX, float distanceY) {
        GestureListener.GestureDefaults callback = this.getGestureDelegate();
        if (callback != null) {
            callback.onPan(event, distanceX, distanceY);
        }
    }

    /** TouchListener and GestureDefaults both name a one-finger move; it goes to the delegate. */
    @Override
    public void onMove(@NonNull2 MotionEvent event, float x, float y) {
        GestureListener.GestureDefaults callback = this.getGestureDelegate();
        if (callback != null) {
            callback.onMove(event, x, y);
        }
    }

    @Override
    public boolean canZoom() {
        return PhotoFixView.Listener.super.canZoom();
    }

    @Override
    public boolean canScroll() {
        return PhotoFixView.Listener.super.canScroll();
    }

    @Override
    public void consumeEvent() {
    }

    @Override
    public boolean canPanBy(float x, float y) {
        // Without a delegate that takes gesture callbacks, no pan is allowed.
        GestureListener.GestureDefaults callback = this.getGestureDelegate();
        if (callback != null) {
            return callback.canPanBy(x, y);
        }
        return false;
    }

    /**
     * Releases the drawable, closes the controller, destroys the delegate and then redraws. A
     * later getOrCreateController or parentDelegate builds fresh instances.
     */
    @Override
    public void onDisplayHide() {
        this.drawState = null;
        OrgDrawProxyView current = this.controller;
        if (current != null) {
            current.close();
        }

        this.controller = null;

        BaseSession delegate = this.fallbackDelegate;
        if (delegate != null) {
            delegate.onDestroy();
        }

        this.fallbackDelegate = null;
        this.invalidate();
    }

    @NonNull2
    public OrgDrawProxyView getOrCreateController() {
        // Unlocked read first. On null, the field is read again inside synchronized(this) and a
        // controller is created only if it is still null, so callers that both saw null share one
        // instance.
        OrgDrawProxyView current = this.controller;
        if (current != null) {
            return current;
        }
        OrgDrawProxyView created;
        synchronized (this) {
            created = this.controller;
            if (created == null) {
                created = this.createController();
                this.controller = created;
            }
        }
        return created;
    }

    /**
     * Each call builds a new MatrixImageController tied to this layer and the application;
     * getOrCreateController stores the result.
     */
    public final OrgDrawProxyView createController() {
        Application app = AppUtils.getApplication();
        return new MatrixImageController(this, app);
    }

    @Nullable
    public BaseSession getCurrentDelegate() {
        return this.fallbackDelegate;
    }

    /**
     * The default runs the block at once. MatrixImageController.updateDrawSize runs through here,
     * so overriding this changes how its base size update runs.
     */
    public void runWithController(@NonNull2 OrgDrawProxyView controller, @NonNull2 Function0<Unit> run) {
        run.invoke();
    }

    @Override
    public boolean handleScaleTouch(@NonNull2 MotionEvent e) {
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            return currentDelegate.handleScaleTouch(e);
        }
        return false;
    }

    @Override
    public void onGestureStart() {
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            currentDelegate.onGestureStart();
        }
    }

    @Override
    public void onGestureEnd() {
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            currentDelegate.onGestureEnd();
        }
    }

    @Override
    public void onTouchDrag(@NonNull2 MotionEvent e) {
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            currentDelegate.onTouchDrag(e);
        }
    }

    @Override
    public void onTouchMove(@NonNull2 MotionEvent e) {
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            currentDelegate.onTouchMove(e);
        }
    }

    @Override
    public void onTouchEnd(@NonNull2 MotionEvent e) {
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            currentDelegate.onTouchEnd(e);
        }
    }

    @Override
    public void onTouchReset(@NonNull2 MotionEvent e) {
    }

    @Override
    public void onTouchBegin(@NonNull2 MotionEvent e) {
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            currentDelegate.onTouchBegin(e);
        }
    }

    public void onOverlayTouch(@NonNull2 MotionEvent e) {
    }

    public boolean onOverlayTouchDown(@NonNull2 MotionEvent e) {
        return true;
    }

    @Override
    public boolean isInteracting() {
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            return currentDelegate.isInteracting();
        }
        return false;
    }

    @Override
    public float getStrokeWidth() {
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            return currentDelegate.getStrokeWidth();
        }
        return 0.0F;
    }

    @Override
    public boolean onInterceptTouch(@NonNull2 MotionEvent e) {
        // Falls back to true with no delegate. OverlayLayer.handleTouchEvent returns early without
        // a delegate, so that path never reaches the fallback.
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            return currentDelegate.onInterceptTouch(e);
        }
        return true;
    }

    @Override
    public boolean handleGesture(@NonNull2 MotionEvent e) {
        // The overlay handles the gesture event itself rather than the delegate.
        return this.getOverlay().onTouchEvent3(e);
    }

    /** Attached once the base has been initialised with its content and binding. */
    public boolean isAttached() {
        return this.isReady();
    }

    public final void setSuppressed(boolean suppressed) {
        this.touchSuppressed = suppressed;
    }

    public final boolean isSuppressed() {
        return this.touchSuppressed;
    }

    public final OverlayLayer getOverlay() {
        return (OverlayLayer) this.proxyController$delegate.getValue();
    }

    private final GestureListener getGestureHandler() {
        return (GestureListener) this.gestureDelegate$delegate.getValue();
    }

    public static final GestureListener gestureHandlerOf(BasePhotoFixLayer layer) {
        return layer.getGestureHandler();
    }

    /**
     * Returns the field as is, possibly null, so OverlayLayer can skip work before a controller
     * exists.
     */
    public static final OrgDrawProxyView controllerOf(BasePhotoFixLayer layer) {
        return layer.controller;
    }

    @Nullable
    public BaseSession parentDelegate() {
        // Creates and caches the delegate on the first call. If createDelegate gives null, nothing
        // is cached and the next call tries again.
        BaseSession current = this.fallbackDelegate;
        if (current == null) {
            BaseSession created = this.createDelegate();
            if (created != null) {
                this.fallbackDelegate = created;
                return created;
            }
            return null;
        }
        return current;
    }

    /**
     * The delegate, created on first use; a layer whose createDelegate gives none fails here.
     */
    @NonNull2
    public BaseSession requireDelegate() {
        BaseSession delegate = this.parentDelegate();
        if (delegate == null) {
            throw new IllegalStateException(getClass().getSimpleName() + " has no delegate");
        }
        return delegate;
    }

    @Nullable
    public BaseSession createDelegate() {
        return null;
    }

    /**
     * Null when there is no delegate or it does not take GestureListener's callbacks.
     */
    public final GestureListener.GestureDefaults getGestureDelegate() {
        BaseSession currentDelegate = this.getCurrentDelegate();
        return currentDelegate instanceof GestureListener.GestureDefaults ? (GestureListener.GestureDefaults) currentDelegate : null;
    }

    public static OverlayLayer proxyController_delegate$lambda$0(BasePhotoFixLayer layer) {
        return new OverlayLayer(layer);
    }

    public static GestureListener gestureDelegate_delegate$lambda$1(BasePhotoFixLayer layer) {
        return new GestureListener(layer);
    }

    @Override
    public void onDestroy() {
        BaseSession currentDelegate = this.getCurrentDelegate();
        if (currentDelegate != null) {
            currentDelegate.onDestroy();
        }

    }

    public final void resetCrop() {
        // Marks the renderer's image transform dirty, and skips silently when the controller,
        // renderer or transform is missing.
        OrgDrawProxyView current = this.controller;
        if (current != null) {
            ElasticityMoveScaleUtils renderer = current.getRenderer();
            if (renderer != null) {
                ImageTransform2 transform = renderer.imageTransform();
                if (transform != null) {
                    transform.markDirty();
                }
            }
        }
    }
}
