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

/**
 * Forwards every interface call to the current controller and keeps no state of its own. After
 * setController, all later calls reach the new controller.
 */
@StabilityInferred(parameters = 0)
public class ControllerDelegate extends BaseStateController<CloneDrawProxyDelegate> implements BaseCanvasView, PaintSource, CloneControl {
    @NonNull2
    public CloneDrawProxyDelegate controller;

    public ControllerDelegate(@NonNull2 CloneDrawProxyDelegate controller) {
        this.controller = controller;
    }

    /**
     * Passes COROUTINE_SUSPENDED through when the controller suspends. Otherwise the controller's
     * result is discarded and Unit is returned.
     */
    public static Object saveInternal(ControllerDelegate delegate, Continuation<? super Unit> continuation) {
        Object result = delegate.getController().save(continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    /**
     * Same rule as saveInternal: suspension is passed through and any other result becomes Unit.
     */
    public static Object prepareInternal(ControllerDelegate delegate, Continuation<? super Unit> continuation) {
        Object result = delegate.getController().prepare(continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public void setOnCancelListener(@Nullable3 Function0<Unit> function) {
        this.getController().setOnCancelListener(function);
    }

    @Override
    public void addCallback(@Nullable3 Function0<Unit> function) {
        this.getController().addCallback(function);
    }

    @Override
    @Nullable3
    public Object prepare(@NonNull2 Continuation<? super Unit> continuation) {
        return prepareInternal(this, continuation);
    }

    @Override
    public void setController(@NonNull2 CloneDrawProxyDelegate controller) {
        // Listeners set earlier were handed to the old controller and are not stored here, so they
        // are not moved to the new one.
        this.controller = controller;
    }

    @Override
    public void setOnToggleListener(@Nullable3 Function1<? super Boolean, Unit> function) {
        this.getController().setOnToggleListener(function);
    }

    @Override
    public void select(int value) {
        this.getController().select(value);
    }

    @Override
    public void setStrength(float strength) {
        this.getController().setStrength(strength);
    }

    @Override
    public void setOnFinishListener(@Nullable3 Function1<? super Boolean, Unit> function) {
        this.getController().setOnFinishListener(function);
    }

    @Override
    public void setPosition(int position) {
        this.getController().setPosition(position);
    }

    @Override
    public void setRangeListener(float min, float max, @NonNull2 Function2<? super Float, ? super Float, Unit> listener) {
        this.getController().setRangeListener(min, max, listener);
    }

    @Override
    @Nullable3
    public Object save(@NonNull2 Continuation<? super Unit> continuation) {
        return saveInternal(this, continuation);
    }

    @Override
    @Nullable3
    public ImageWrapper process(@Nullable3 ImageWrapper sourceBitmap) {
        // A null source is forwarded unchanged. The result is whatever the controller returns.
        return this.getController().process(sourceBitmap);
    }

    @Override
    public boolean isReady() {
        return this.getController().isReady();
    }

    @Override
    @NonNull2
    public MutableLiveData<Integer> getLevelLiveData() {
        return this.getController().getLevelLiveData();
    }

    @Override
    public void setMode(int mode) {
        this.getController().setMode(mode);
    }

    @Override
    public boolean isActive() {
        return this.getController().isActive();
    }

    @Override
    public void setVolume(float volume) {
        this.getController().setVolume(volume);
    }

    @Override
    public boolean isPaused() {
        return this.getController().isPaused();
    }

    @Override
    public void setIndex(int index) {
        this.getController().setIndex(index);
    }

    @Override
    public void start() {
        this.getController().start();
    }

    @Override
    public void reset() {
        this.getController().reset();
    }

    @Override
    public int getCount() {
        return this.getController().getCount();
    }

    @Override
    public void stop() {
        this.getController().stop();
    }

    @Override
    @NonNull2
    public Painter getPainter() {
        return this.getController().getPainter();
    }

    @Override
    @NonNull2
    public CloneDrawProxyDelegate getController() {
        return this.controller;
    }
}
