/*
 * Keeps a clone tool's color-filter flag in step with a state LiveData, and applies or clears a
 * color filter on the proxy's locate drawable. start() adds a one-shot observer while the flag is
 * still false, then picks the filter from the proxy's mode state. The observer sets the flag on
 * the first value of 1 and removes itself; stop() also removes it. Each change of the flag goes to
 * the callback given through setEraseModeListener.
 */
package com.ralbenex.photoeraser.controller.clone;

import android.view.MotionEvent;

import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.Observer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class CloneColorFilterController extends CloneDrawProxyDelegate {
    public static final int $stable = 8;
    @Nullable
    public Function1<? super Boolean, Unit> colorFilterCallback;
    public boolean colorFiltered;
    @NonNull2
    public final Observer<Integer> colorObserver = state -> {
        if (state == 1) {
            setColorFiltered(true);
            detachObserver();
        }
    };
    /**
     * Guards attach and detach, so observe is not repeated and removeObserver runs only while the
     * observer is registered.
     */
    public boolean observerAttached;


    public CloneColorFilterController(@NonNull2 BaseCloneDrawProxy proxy) {
        super(proxy);
    }

    /**
     * The flag is stored before the callback runs, so a callback that reads isErasing() already
     * sees the new value.
     */
    public final void setColorFiltered(boolean value) {
        colorFiltered = value;
        Function1<? super Boolean, Unit> function1 = colorFilterCallback;
        if (function1 != null) {
            function1.invoke(value);
        }
    }

    @Override
    public void setOnEraseModel(@Nullable Function1<? super Boolean, Unit> callback) {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getToolType() {
        return 0;
    }

    @Override
    public void setEraseModeListener(@Nullable Function1<? super Boolean, Unit> callback) {
        colorFilterCallback = callback;
    }



    @Override
    public boolean isErasing() {
        return colorFiltered;
    }

    @Override
    public void onTouchMove(@NonNull2 MotionEvent event, float dx, float dy) {
        super.onTouchMove(event, dx, dy);
        // beginEdit runs after the base handling of the move, and finishEdit runs after the base
        // release.
        beginEdit();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        finishEdit();
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void start() {
        if (!colorFiltered) {
            Integer value = getStateLiveData().getValue();
            // LiveData gives its current value to a newly added observer. A leftover 1 is
            // therefore reset to 0 first; otherwise attaching would set the flag at once.
            if (value != null && value == 1) {
                setState(0);
            }
            attachObserver();
        }
        BaseCloneDrawProxy currentDrawProxy = getProxy();
        Integer value2 = currentDrawProxy.getModeState().getValue();
        // A null or any value other than 1 clears the drawable's filter; only 1 applies the
        // proxy's color filter.
        if (value2 == null || value2 != 1) {
            DrawableWrapperCompat locateDrawable = currentDrawProxy.getLocateDrawable();
            if (locateDrawable != null) {
                locateDrawable.setColorFilter(null);
                return;
            }
            return;
        }
        DrawableWrapperCompat locateDrawable2 = currentDrawProxy.getLocateDrawable();
        if (locateDrawable2 != null) {
            locateDrawable2.setColorFilter(currentDrawProxy.getColorFilter());
        }
    }

    @Override
    public void stop() {
        detachObserver();
    }

    public final void attachObserver() {
        if (observerAttached) {
            return;
        }
        observerAttached = true;
        // Bound to the proxy's lifecycle owner, so values arrive only while that owner is active.
        getStateLiveData().observe(getProxy().getLifecycleOwner(), colorObserver);
    }

    public final void detachObserver() {
        if (!observerAttached) {
            return;
        }
        observerAttached = false;
        getStateLiveData().removeObserver(colorObserver);
    }
}
