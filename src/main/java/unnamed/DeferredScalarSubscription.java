/*
 * Hands a single value from a producer to an Observer. The value is either pushed through onNext
 * or, once the Observer asks for asynchronous fusion, held in value until the Observer polls it.
 * The inherited int is the state. Each method reads it and writes one of the STATE constants. The
 * terminal check masks bits 2, 4, 16 and 32 together, so 0 and FUSED_REQUESTED are the only states
 * that still accept a signal. For example, state 8 gives 8 & 54 = 0, so emit proceeds.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.internal.observers.BasicIntQueueDisposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.jetbrains.annotations.Nullable;

/**
 * Delivers at most one value and then completion. Once the state holds COMPLETE, CANCELLED,
 * FUSED_READY or FUSED_CONSUMED, later calls to complete, emit and error do nothing, except that
 * error hands its throwable to RxJavaPlugins.
 */
public class DeferredScalarSubscription<T> extends BasicIntQueueDisposable<T> {
    public static final long serialVersionUID = -5502432239815349361L;
    public static final int STATE_COMPLETE = 2;
    public static final int STATE_CANCELLED = 4;
    public static final int STATE_FUSED_REQUESTED = 8;
    public static final int STATE_FUSED_READY = 16;
    public static final int STATE_FUSED_CONSUMED = 32;

    public final Observer<? super T> downstream;
    /**
     * Set only by emit in fused mode, and dropped by poll, clear or dispose.
     */
    public T value;

    public DeferredScalarSubscription(Observer<? super T> downstream) {
        this.downstream = downstream;
    }
    public final void complete() {
        int state = this.get();
        if ((state & (STATE_COMPLETE | STATE_CANCELLED | STATE_FUSED_READY | STATE_FUSED_CONSUMED)) == 0) {
            this.lazySet(STATE_COMPLETE);
            this.downstream.onComplete();
        }
    }

    public final void emit(T value) {
        int state = this.get();
        if ((state & (STATE_COMPLETE | STATE_CANCELLED | STATE_FUSED_READY | STATE_FUSED_CONSUMED)) == 0) {
            Observer<? super T> downstream = this.downstream;
            // In fused mode the value is kept for poll() and onNext(null) only signals that it is ready
            if (state == STATE_FUSED_REQUESTED) {
                this.value = value;
                this.lazySet(STATE_FUSED_READY);
                downstream.onNext(null);
            } else {
                // Setting COMPLETE before onNext means any nested complete, emit or error that the
                // Observer triggers does nothing.
                this.lazySet(STATE_COMPLETE);
                downstream.onNext(value);
            }

            // The Observer may dispose during onNext, and completion is then skipped. In fused
            // mode the Observer still gets onComplete after the ready signal.
            if (this.get() != STATE_CANCELLED) {
                downstream.onComplete();
            }
        }
    }

    @Override
    public final void clear() {
        this.lazySet(STATE_FUSED_CONSUMED);
        this.value = null;
    }

    @Override
    public final int requestFusion(int requestedMode) {
        // Only the asynchronous fusion mode (2) is supported
        if ((requestedMode & 2) != 0) {
            this.lazySet(STATE_FUSED_REQUESTED);
            return 2;
        }

        return 0;
    }

    @Override
    public void dispose() {
        // Unlike the other writes, this is a full volatile set rather than lazySet.
        this.set(STATE_CANCELLED);
        this.value = null;
    }

    @Override
    public final boolean isDisposed() {
        return this.get() == STATE_CANCELLED;
    }

    @Override
    public final boolean isEmpty() {
        // True in every state except FUSED_READY, so poll yields a value at most once.
        return this.get() != STATE_FUSED_READY;
    }

    public final void error(Throwable throwable) {
        int state = this.get();
        if ((state & (STATE_COMPLETE | STATE_CANCELLED | STATE_FUSED_READY | STATE_FUSED_CONSUMED)) != 0) {
            RxJavaPlugins.onError(throwable);
            return;
        }
        this.lazySet(STATE_COMPLETE);
        this.downstream.onError(throwable);
    }

    public final boolean tryDispose() {
        // True only for the call that first moves the state to CANCELLED; repeated calls return
        // false.
        return this.getAndSet(STATE_CANCELLED) != STATE_CANCELLED;
    }

    @Override
    @Nullable
    public final T poll() {
        // Taking the value moves the state to FUSED_CONSUMED, so a second poll returns null and
        // later emits are ignored.
        if (this.get() == STATE_FUSED_READY) {
            T result = this.value;
            this.value = null;
            this.lazySet(STATE_FUSED_CONSUMED);
            return result;
        }
        return null;
    }
}
