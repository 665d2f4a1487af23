package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.ColorInt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

/**
 * The canvas a skin-tone session paints on (SkinToneTouchDrawProxy): the controller starts a mask
 * edit with setBackgroundFill, ends it with renderBitmap, steps its history and switches between
 * the rendered effect and the original.
 */
public interface CanvasView extends BaseCanvasView {
    void setBackgroundFill(@NonNull2 BackgroundSource backgroundSource, @ColorInt int color);
    /**
     * Ends the mask edit; with apply, returns the edited mask. May return null, so callers must
     * check before use.
     */
    @Nullable
    Bitmap renderBitmap(boolean apply);
    /** Renders the effect again with the current parameters. */
    void enqueueRender();
    /** Redo: suspending in Kotlin terms. */
    @Nullable
    Object reloadHistory(@NonNull2 Continuation<? super Unit> continuation);
    /** Undo: suspending in Kotlin terms. */
    @Nullable
    Object updateHistory(@NonNull2 Continuation<? super Unit> continuation);
    void showOriginal();
    void hideOriginal();
    void cancelEdit();
    boolean hasMaskBitmap();
    void invalidate();
    void recycle();
}
