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

/**
 * Adapts WatermarkDrawCallback to callbacks supplied by the owner. Scheduling goes through a
 * Handler on the main looper.
 */
@StabilityInferred(parameters = 0)
public final class WatermarkDrawable implements WatermarkDrawCallback {

    public static final int stabilityVersion = 8;

    @NeverNull
    public final Function0<Unit> invalidateCallback;

    @NeverNull
    public final Supplier<RectF> rectProvider;

    @NeverNull
    public final Function1<WatermarkDraw, Unit> drawCallback;

    @NeverNull
    public final Function1<WatermarkDraw, Unit> deleteCallback;

    @NeverNull
    public final Handler handler;

    public WatermarkDrawable(@NeverNull Context context,
                             @NeverNull Function0<Unit> invalidateCallback,
                             @NeverNull Supplier<RectF> rectProvider,
                             @NeverNull Function1<? super WatermarkDraw, Unit> drawCallback,
                             @NeverNull Function1<? super WatermarkDraw, Unit> deleteCallback
    ) {

        Objects.requireNonNull(context, "context cannot be null");
        Objects.requireNonNull(invalidateCallback, "invalidateCallback cannot be null");
        Objects.requireNonNull(rectProvider, "rectProvider cannot be null");
        Objects.requireNonNull(drawCallback, "drawCallback cannot be null");

        this.invalidateCallback = invalidateCallback;
        this.rectProvider = rectProvider;
        // The unchecked casts only narrow the accepted type. A function that takes any supertype
        // of WatermarkDraw also accepts a WatermarkDraw.
        this.drawCallback = (Function1<WatermarkDraw, Unit>) drawCallback;
        this.deleteCallback = (Function1<WatermarkDraw, Unit>) deleteCallback;

        // Posted runnables run on the main thread, whichever thread posts them.
        this.handler = new Handler(context.getMainLooper());
    }

    @Override
    public void invalidate() {
        invalidateCallback.invoke();
    }

    @Override
    public void removeCallback(@NeverNull Runnable what) {

        Objects.requireNonNull(what, "what cannot be null");

        // Drops every pending post of this same Runnable instance. One that is already running is
        // not affected.
        handler.removeCallbacks(what);
    }

    @Override
    public void postDelayed(@NeverNull Runnable what, long when) {

        Objects.requireNonNull(what, "what cannot be null");

        // when is a delay in milliseconds, not an absolute time. For example, 500 runs what about
        // half a second from now.
        handler.postDelayed(what, when);
    }

    @NeverNull
    @Override
    public RectF getDrawRect() {
        // Asks the provider on every call, so the current rect is returned.
        return rectProvider.get();
    }

    @Override
    public void onWatermarkDraw(@NeverNull WatermarkDraw draw) {

        Objects.requireNonNull(draw, "draw cannot be null");

        drawCallback.invoke(draw);
    }

    @Override
    public void delete(@NeverNull WatermarkDraw draw) {

        Objects.requireNonNull(draw, "draw cannot be null");

        deleteCallback.invoke(draw);
    }
}
