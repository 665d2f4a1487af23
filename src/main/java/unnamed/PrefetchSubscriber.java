/*
 * Receives one source's signals and either hands each item straight to the parent or leaves it in
 * a queue for the parent to drain. onSubscribe comes first: it stores the upstream once, tries to
 * fuse with it, and sets the queue and sourceMode that later onNext calls depend on. The parent
 * reads queue(), isDone() and setDone() while draining. dispose() cancels the upstream held in
 * this AtomicReference.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.util.QueueDrainHelper;
import io.reactivex.rxjava3.operators.QueueDisposable;
import io.reactivex.rxjava3.operators.SimpleQueue;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Inner observer that queues the items of one source for its parent and reports its
 * events back to the parent.
 */
public final class PrefetchSubscriber<T> extends AtomicReference<Disposable> implements Observer<T>, Disposable {

    public static final long SERIAL_VERSION_ID = -5417183359794346637L;
    public final ParentPublisher<T> parent;
    public final int prefetch;
    /**
     * Volatile, so a completion marked on one thread is seen by the parent when it drains on
     * another.
     */
    public volatile boolean done;
    public SimpleQueue<T> queue;
    /**
     * 0 means no fusion, 1 means synchronous fusion and 2 means asynchronous fusion, matching the
     * mode returned by requestFusion.
     */
    public int sourceMode;

    public PrefetchSubscriber(ParentPublisher<T> parent, int prefetch) {
        this.parent = parent;
        this.prefetch = prefetch;
    }

    public SimpleQueue<T> queue() {
        return queue;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone() {
        done = true;
    }

    @Override
    public void onSubscribe(Disposable s) {
        // setOnce stores s only if no upstream is set yet. On a repeat call it disposes s instead,
        // and the rest of the body is skipped.
        if (DisposableHelper.setOnce(this, s)) {
            if (s instanceof QueueDisposable) {
                @SuppressWarnings("unchecked")
                QueueDisposable<T> qd = (QueueDisposable<T>) s;

                // 3 asks for either synchronous (1) or asynchronous (2) fusion; any other result
                // falls through to a private queue.
                int m = qd.requestFusion(3);
                if (m == 1) {
                    sourceMode = m;
                    queue = qd;
                    // In synchronous mode the upstream queue already holds every item. The source
                    // therefore counts as finished at once, and the parent is told before any
                    // onNext arrives.
                    done = true;

                    parent.onInnerComplete(this);
                    return;
                }
                if (m == 2) {
                    sourceMode = m;
                    queue = qd;

                    return;
                }
            }

            // A negative hint makes QueueDrainHelper build an unbounded linked queue in chunks of
            // prefetch. For example, prefetch 16 gives -16, which means 16-slot chunks.
            queue = QueueDrainHelper.createQueue(-prefetch);
        }
    }

    @Override
    public void onNext(T t) {
        // Without fusion the item goes straight to the parent. In async mode onNext only signals
        // that the fused queue has data, so the parent drains it.
        if (sourceMode == 0) {
            parent.onInnerNext(this, t);
        } else {
            parent.drain();
        }
    }

    @Override
    public void onError(Throwable t) {
        parent.onInnerError(this, t);
    }

    @Override
    public void onComplete() {
        parent.onInnerComplete(this);
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed(get());
    }
}
