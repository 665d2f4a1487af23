/*
 * Holds the size, bounds and attached ProxyView of a renderer that draws through a proxy view, and
 * tells subclasses when the size changes. The view side calls attach and detach to link itself,
 * updateSize to push new dimensions and bounds, and getBounds to read them back. Subclasses react
 * in onSizeChanged and call invalidateProxy to ask for a redraw. width, height, bounds and
 * proxyView are plain mutable fields with no locking.
 */
package unnamed;

import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.render.view.ProxyView;

import java.util.Objects;

@StabilityInferred(parameters = 0)
public abstract class BaseProxyRenderer implements ProxyHost {
    public static final int stable = 8;

    @NonNull
    public final Application application;
    public int width;
    public int height;
    @NonNull
    public final Rect bounds = new Rect();

    @Nullable
    public ProxyView proxyView;

    public BaseProxyRenderer(@NonNull Application application) {
        this.application = application;
    }

    @NonNull
    public final ProxyView requireProxyView() {
        ProxyView proxyView = this.proxyView;
        // Throws NullPointerException when no view is attached, so call this only between attach
        // and detach.
        Objects.requireNonNull(proxyView);
        return proxyView;
    }

    @Nullable
    public final ProxyView getProxyView() {
        return this.proxyView;
    }

    public final void setProxyView(@Nullable ProxyView proxyView) {
        this.proxyView = proxyView;
    }

    @Override
    public void attach(@NonNull ProxyView proxyView) {
        this.proxyView = proxyView;
    }

    @Override
    public void detach(@NonNull ProxyView proxyView) {
        // Clears the view only when the passed view is the one attached.
        if (this.proxyView == proxyView) {
            this.proxyView = null;
        }
    }

    @NonNull
    public final Application getApplication() {
        return this.application;
    }

    @NonNull
    public final Application getContext() {
        return this.application;
    }

    public final int currentWidth() {
        return this.width;
    }

    public final void setWidth(int i) {
        this.width = i;
    }

    public final int currentHeight() {
        return this.height;
    }

    public final void setHeight(int i) {
        this.height = i;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public final void updateSize(int i, int i2, @NonNull Rect rect) {
        // Bounds are copied on every call, even when the size is unchanged, so getBounds always
        // returns the latest rect.
        this.bounds.set(rect);
        if (i == this.width && i2 == this.height) {
            return;
        }
        // The old size is captured before the fields are overwritten, so a change from 100x50 to
        // 200x50 calls onSizeChanged(100, 50, 200, 50).
        int i3 = this.width;
        int i4 = this.height;
        this.width = i;
        this.height = i2;
        onSizeChanged(i3, i4, i, i2);
    }

    @Override
    public void getBounds(@NonNull Rect rectOut) {
        rectOut.set(this.bounds);
    }

    /**
     * Receives old width, old height, new width, new height, in the order updateSize passes them;
     * called only when at least one dimension differs.
     */
    public abstract void onSizeChanged(int i, int i2, int i3, int i4);

    public final boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void invalidateProxy() {
        boolean isOnMainThread = isOnMainThread();
        ProxyView proxyView = this.proxyView;
        // invalidate may only be used on the main looper thread; from any other thread
        // postInvalidate schedules the redraw on the UI thread instead. With no view attached
        // nothing happens.
        if (isOnMainThread) {
            if (proxyView != null) {
                proxyView.invalidate();
                return;
            }
            return;
        }
        if (proxyView != null) {
            proxyView.postInvalidate();
        }
    }
}
