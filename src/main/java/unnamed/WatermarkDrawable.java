/*
 * Adapts caller-supplied functions to the WatermarkDrawCallback interface so a watermark drawer
 * can ask its host to redraw, schedule timed work, report the drawing rectangle, and handle draw
 * and delete events. Each interface method forwards to one stored function or to a Handler on the
 * context's main looper. No method keeps state of its own beyond these references.
 */
package unnamed;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.util.Supplier;

import com.ralbenex.photoeraser.controller.watermark.WatermarkDraw;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class WatermarkDrawable implements WatermarkDrawCallback {

    public static final int stabilityVersion = 8;

    @NotNull
    public final Function0<Unit> invalidateCallback;

    @NotNull
    public final Supplier<RectF> rectProvider;

    @NotNull
    public final Function1<WatermarkDraw, Unit> drawCallback;

    @NotNull
    public final Function1<WatermarkDraw, Unit> deleteCallback;

    @NotNull
    public final Handler handler;

    public WatermarkDrawable(@NotNull Context context,
                             @NotNull Function0<Unit> invalidateCallback,
                             @NotNull Supplier<RectF> rectProvider,
                             @NotNull Function1<? super WatermarkDraw, Unit> drawCallback,
                             @NotNull Function1<? super WatermarkDraw, Unit> deleteCallback
    ) {

        Objects.requireNonNull(context, "context cannot be null");
        Objects.requireNonNull(invalidateCallback, "invalidateCallback cannot be null");
        Objects.requireNonNull(rectProvider, "rectProvider cannot be null");
        Objects.requireNonNull(drawCallback, "drawCallback cannot be null");

        this.invalidateCallback = invalidateCallback;
        this.rectProvider = rectProvider;
        // A function that accepts any supertype of WatermarkDraw can also accept a WatermarkDraw.
        // Narrowing the wildcard therefore lets one field type hold either form.
        this.drawCallback = (Function1<WatermarkDraw, Unit>) drawCallback;
        this.deleteCallback = (Function1<WatermarkDraw, Unit>) deleteCallback;

        // Binding the Handler to the main looper makes posted runnables run on the main thread,
        // whatever thread calls postDelayed.
        this.handler = new Handler(context.getMainLooper());
    }

    @Override
    public void invalidate() {
        invalidateCallback.invoke();
    }

    @Override
    public void removeCallback(@NotNull Runnable what) {

        Objects.requireNonNull(what, "what cannot be null");

        // Removes only pending posts of this same Runnable instance, so callers must keep the
        // object they passed to postDelayed.
        handler.removeCallbacks(what);
    }

    @Override
    public void postDelayed(@NotNull Runnable what, long when) {

        Objects.requireNonNull(what, "what cannot be null");

        // The delay is in milliseconds from now. For example, when = 500 runs the runnable on the
        // main thread about half a second later.
        handler.postDelayed(what, when);
    }

    @NotNull
    @Override
    public RectF getDrawRect() {
        // The supplier is called on every request, so the rectangle is never cached and reflects
        // whatever the provider currently returns.
        return rectProvider.get();
    }

    @Override
    public void onWatermarkDraw(@NotNull WatermarkDraw draw) {

        Objects.requireNonNull(draw, "draw cannot be null");

        // Passes the draw event straight to the caller's function, after the null check above.
        drawCallback.invoke(draw);
    }

    @Override
    public void delete(@NotNull WatermarkDraw draw) {

        Objects.requireNonNull(draw, "draw cannot be null");

        // Deletion is likewise left entirely to the caller's function.
        deleteCallback.invoke(draw);
    }
}
