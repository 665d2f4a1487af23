/*
 * A GLSurfaceView that lets one optional listener learn when the view is detached from its window.
 */
package com.ralbenex.beautycamera.widget.beauty;

import android.content.Context;
import android.opengl.GLSurfaceView;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class BeautyGlView extends GLSurfaceView {
    public static final int $stable = 8;

    @Nullable
    public DetachListener listener;

    public interface DetachListener {
        void onDetach();
    }

    public BeautyGlView(@NonNull2 Context context) {
        super(context);
    }

    @Nullable
    public final DetachListener getListener() {
        return this.listener;
    }

    @Override // android.view.View
    public void onDetachedFromWindow() {
        // The listener runs before GLSurfaceView's own detach handling, which stops its rendering
        // thread, so the callback happens while that thread is still present.
        DetachListener detachListener = this.listener;
        if (detachListener != null) {
            detachListener.onDetach();
        }
        super.onDetachedFromWindow();
    }

    public final void setListener(@Nullable DetachListener detachListener) {
        this.listener = detachListener;
    }
}
