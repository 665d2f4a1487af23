/*
 * Wraps a swappable clone-drawing controller and forwards the canvas, paint and clone-control
 * calls to it, so callers keep one object while the controller behind it changes. getController,
 * getProxy and setProxy all read or write the same field. Each forwarding method reads that field
 * at call time, so a replacement takes effect on the next call. The two suspending calls,
 * applyChanges and revertChanges, go through static helpers that pass a coroutine suspension up
 * and otherwise return Unit.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.MutableLiveData;

import com.ralbenex.photoeraser.controller.clone.CloneDrawProxyDelegate;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public class ControllerDelegate extends BaseStateController<CloneDrawProxyDelegate> implements BaseCanvasView, PaintSource, CloneControl {
    @NonNull2
    public CloneDrawProxyDelegate controller;

    public ControllerDelegate(@NonNull2 CloneDrawProxyDelegate controller) {
        this.controller = controller;
    }

    /**
     * Kotlin suspend convention: a suspended applyChanges returns COROUTINE_SUSPENDED, which must
     * be passed up unchanged so the caller suspends too. Any other return means it finished
     * without suspending, and its value is replaced by Unit.
     */
    public static Object saveInternal(ControllerDelegate delegate, Continuation<? super Unit> continuation) {
        Object result = delegate.getController().applyChanges(continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    /**
     * Same pattern as saveInternal, applied to the controller's revertChanges.
     */
    public static Object prepareInternal(ControllerDelegate delegate, Continuation<? super Unit> continuation) {
        Object result = delegate.getController().revertChanges(continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public void setOnBeginEdit(@Nullable Function0<Unit> function) {
        // The listener goes straight to the controller, null included; this class keeps no copy of
        // it.
        this.getController().setOnBeginEdit(function);
    }

    @Override
    public void setOnEndEdit(@Nullable Function0<Unit> function) {
        this.getController().setOnEndEdit(function);
    }

    @Override
    @Nullable
    public Object revertChanges(@NonNull2 Continuation<? super Unit> continuation) {
        // Resolves through prepareInternal, so the result is either the suspension marker or Unit.
        return prepareInternal(this, continuation);
    }

    public void setController(@NonNull2 CloneDrawProxyDelegate controller) {
        this.controller = controller;
    }

    @Override
    public void setOnEraseModel(@Nullable Function1<? super Boolean, Unit> function) {
        this.getController().setOnEraseModel(function);
    }

    @Override
    public void onMirrorModeChanged(int value) {
        this.getController().onMirrorModeChanged(value);
    }

    @Override
    public void onHardnessChanged(float strength) {
        this.getController().onHardnessChanged(strength);
    }

    @Override
    public void setEraseModeListener(@Nullable Function1<? super Boolean, Unit> function) {
        this.getController().setEraseModeListener(function);
    }

    @Override
    public void setCloneMode(int position) {
        this.getController().setCloneMode(position);
    }

    @Override
    public void clampToLimit(float min, float max, @NonNull2 Function2<? super Float, ? super Float, Unit> listener) {
        this.getController().clampToLimit(min, max, listener);
    }

    @Override
    @Nullable
    public Object applyChanges(@NonNull2 Continuation<? super Unit> continuation) {
        // Resolves through saveInternal, so the result is either the suspension marker or Unit.
        return saveInternal(this, continuation);
    }

    @Override
    @Nullable
    public ImageWrapper composeResult(@Nullable ImageWrapper sourceBitmap) {
        // The controller builds the result; a null source is passed on, and the return may be
        // null.
        return this.getController().composeResult(sourceBitmap);
    }

    @Override
    public boolean isAvailable() {
        return this.getController().isAvailable();
    }

    @Override
    @NonNull2
    public MutableLiveData<Integer> getModeLiveData() {
        // Returns the controller's own LiveData object; after setController, callers holding the
        // old one still observe the old controller's data.
        return this.getController().getModeLiveData();
    }

    @Override
    public void selectMode(int mode) {
        this.getController().selectMode(mode);
    }

    @Override
    public boolean isErasing() {
        return this.getController().isErasing();
    }

    @Override
    public void onBrushSizeChanged(float volume) {
        this.getController().onBrushSizeChanged(volume);
    }

    @Override
    public boolean isVipUsed() {
        return this.getController().isVipUsed();
    }

    @Override
    public void onRingModeChanged(int index) {
        this.getController().onRingModeChanged(index);
    }

    @Override
    public void start() {
        this.getController().start();
    }

    @Override
    public void dispose() {
        // Only the controller held at this moment is disposed; one replaced earlier through
        // setController is not reached from here.
        this.getController().dispose();
    }

    @Override
    public int getToolType() {
        return this.getController().getToolType();
    }

    @Override
    public void stop() {
        this.getController().stop();
    }

    @Override
    @NonNull2
    public ToggleStateSource getPainter() {
        return this.getController().getPainter();
    }

    @NonNull2
    public CloneDrawProxyDelegate getController() {
        return this.controller;
    }

    @Override
    public void onAlphaChanged(int alpha) {
        this.getController().onAlphaChanged(alpha);
    }

    /**
     * The state that gets the touches and drawing is the current controller.
     */
    @Override
    @NonNull2
    public CloneDrawProxyDelegate getProxy() {
        return this.getController();
    }

    @Override
    public void setProxy(@NonNull2 CloneDrawProxyDelegate proxy) {
        // setProxy is the same as setController, so the proxy and the controller are always the
        // same object.
        this.setController(proxy);
    }
}
