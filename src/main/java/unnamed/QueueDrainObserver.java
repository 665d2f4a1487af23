/*
 * Base for an observer that buffers upstream values in a queue and leaves their processing to a
 * subclass's drain. The AtomicInteger value serves as a work counter, so whichever caller first
 * raises it from zero does the clearing on dispose. onSubscribe picks a fused or a bounded queue
 * and then calls onStart. onNext, onError and onComplete record state and then call drain. Errors
 * collect in errors, and in IMMEDIATE mode an error also cancels the inner work.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class QueueDrainObserver<T> extends AtomicInteger implements Observer2<T>, Disposable {

    public static final long serialVersionUID = -3214213361171757852L;

    public final CompositeDisposable2 errors;
    public final TimingPhase errorMode;

    public SimpleQueue<T> queue;
    public final int prefetch;

    public volatile boolean disposed;
    public volatile boolean done;

    public Disposable upstream;

    public QueueDrainObserver(int prefetch, TimingPhase errorMode) {
        this.errorMode = errorMode;
        this.errors = new CompositeDisposable2();
        this.prefetch = prefetch;
    }

    // Called once the upstream is set and the queue is ready.
    public abstract void onStart();

    public void onDisposeCleanup() {

    }

    public abstract void cancelInner();

    public abstract void drain();


    @Override
    public final void dispose() {
        // Set first so that a drain already running sees disposal and stops.
        disposed = true;
        upstream.dispose();
        cancelInner();
        errors.clear();
        // A zero count means no drain is in progress, so this caller clears the queue; otherwise
        // the running drain sees disposed and cleans up itself.
        if (getAndIncrement() == 0) {
            queue.clear();
            onDisposeCleanup();
        }
    }

    @Override
    public final boolean isDisposed() {
        return disposed;
    }

    @Override
    public final void onComplete() {
        done = true;
        drain();
    }

    @Override
    public final void onError(Throwable t) {
        // When addThrowable returns false the error is dropped and no drain runs.
        if (errors.addThrowable(t)) {
            if (errorMode == TimingPhase.IMMEDIATE) {
                cancelInner();
            }
            done = true;
            drain();
        }
    }

    @Override
    public final void onNext(T t) {
        // A null value only triggers a drain, as happens when a fused queue already holds the
        // values.
        if (t != null) {
            queue.offer(t);
        }
        drain();
    }

    @Override
    public final void onSubscribe(Disposable s) {
        // upstream is set and a queue created only when validate accepts s.
        if (DisposableHelper.validate(this.upstream, s)) {
            this.upstream = s;

            if (s instanceof ReplayableConnection) {
                @SuppressWarnings("unchecked")
                FusionQueue<T> qd = (ReplayableConnection<T>) s;

                // mode 1: the source is already complete; mode 2: values arrive later
                int m = qd.requestFusion(7);
                // The fused queue already holds every value, so the observer is marked done and
                // drains at once.
                if (m == 1) {
                    queue = qd;
                    done = true;
                    onStart();
                    drain();
                    return;
                }
                if (m == 2) {
                    queue = qd;
                    onStart();
                    return;
                }
            }

            // Without fusion, values are buffered in a BoundedQueue sized by prefetch.
            queue = new BoundedQueue<T>(prefetch);
            onStart();
        }
    }
}
