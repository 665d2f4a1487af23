/*
 * Forwards every ProxyHost callback to an optional inner host that can be replaced at any time.
 * With no inner host, the attach, detach, measure, layout and draw calls do nothing, touch returns
 * false, and width and height report 0.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.render.view.ProxyView;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(
    parameters = 0
)
public class ProxyViewDelegate implements ProxyHost {
    public static final int STABILITY_INFO = 8;
    @Nullable
    public ProxyHost delegate;

    /**
     * The delegate may be null from the start, in which case every call takes the fallback path.
     */
    public ProxyViewDelegate(@Nullable ProxyHost delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAttach(@NonNull2 ProxyView view) {
        // Each method reads the field into a local once, so a setDelegate call between the null
        // check and the call cannot turn it into a null dereference.
        ProxyHost delegate = this.delegate;
        if (delegate != null) {
            delegate.onAttach(view);
        }
    }

    @Override
    public void onDetach(@NonNull2 ProxyView view) {
        ProxyHost delegate = this.delegate;
        if (delegate != null) {
            delegate.onDetach(view);
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec, @NonNull2 Rect bounds) {
        ProxyHost delegate = this.delegate;
        if (delegate != null) {
            delegate.onMeasure(widthSpec, heightSpec, bounds);
        }
    }

    @Override
    public void onLayout(@NonNull2 Rect bounds) {
        ProxyHost delegate = this.delegate;
        if (delegate != null) {
            delegate.onLayout(bounds);
        }
    }

    @Override
    public void draw(@NonNull2 Canvas canvas) {
        ProxyHost delegate = this.delegate;
        if (delegate != null) {
            delegate.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent3(@NonNull2 MotionEvent event) {
        ProxyHost delegate = this.delegate;
        // With no inner host, touch events are not consumed.
        return delegate != null ? delegate.onTouchEvent3(event) : false;
    }

    @Override
    public int getWidth() {
        ProxyHost delegate = this.delegate;
        // Without an inner host, the size reads as 0 by 0.
        return delegate != null ? delegate.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        ProxyHost delegate = this.delegate;
        return delegate != null ? delegate.getHeight() : 0;
    }

    @Nullable
    public final ProxyHost getDelegate() {
        return this.delegate;
    }

    /**
     * Replacing the delegate sends no onDetach or onAttach to either the old or the new host; the
     * new host simply receives the next forwarded call.
     */
    public final void setDelegate(@Nullable ProxyHost delegate) {
        this.delegate = delegate;
    }
}
