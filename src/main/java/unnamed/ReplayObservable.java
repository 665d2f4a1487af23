/*
 * Shares one upstream subscription among many observers as a connectable observable. The current
 * field holds the active ReplayObserver; connect and subscribe both install a fresh one when it is
 * null, and connect also replaces a disposed one. Observers attach to a copy-on-write array of
 * InnerReplayDisposable entries and get only items emitted while attached, since onNext forwards
 * live items without buffering. A terminal signal swaps in the TERMINATED marker, and observers
 * arriving later are finished at once with the stored error or onComplete.
 */
package unnamed;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.fuseable.HasUpstreamObservableSource;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.observables.ConnectableObservable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class ReplayObservable<T> extends ConnectableObservable<T> implements HasUpstreamObservableSource<T> {

    public final ObservableSource<T> source;

    public final AtomicReference<ReplayObserver<T>> current;

    public ReplayObservable(ObservableSource<T> source) {
        this.source = source;
        this.current = new AtomicReference<>();
    }

    @Override
    public ObservableSource<T> source() {
        return source;
    }

    @Override
    public void connect(Consumer<? super Disposable> connection) {
        ReplayObserver<T> ps;
        for (; ; ) {
            ps = current.get();
            // A live observer is reused; a null or disposed one is replaced by CAS, and a lost
            // race retries with the winner's value.
            if (ps != null && !ps.isDisposed()) {
                break;
            }

            ReplayObserver<T> u = new ReplayObserver<>(current);
            if (current.compareAndSet(ps, u)) {
                ps = u;
                break;
            }
        }

        // Only the caller that flips connected from false to true subscribes the upstream, so
        // repeated connect calls share one subscription.
        boolean doConnect = !ps.connected.get() && ps.connected.compareAndSet(false, true);

        try {
            // The consumer receives the observer before the upstream is subscribed, so it can keep
            // the disposable and disconnect even during synchronous emission.
            connection.accept(ps);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            throw ExceptionHelper.wrapOrThrow(ex);
        }

        if (doConnect) {
            source.subscribe(ps);
        }
    }

    @Override
    public void reset() {
        ReplayObserver<T> current = this.current.get();
        // Only a disposed observer is cleared, so reset never drops a live connection.
        if (current != null && current.isDisposed()) {
            this.current.compareAndSet(current, null);
        }
    }

    @Override
    public void subscribeActual(Observer<? super T> s) {
        ReplayObserver<T> ps;
        for (; ; ) {
            ps = current.get();
            // Unlike connect, a disposed observer is not replaced here; its TERMINATED array makes
            // add fail below.
            if (ps == null) {
                ReplayObserver<T> u = new ReplayObserver<>(current);
                if (!current.compareAndSet(ps, u)) {
                    continue;
                }
                ps = u;
            }
            break;
        }

        InnerReplayDisposable<T> ip = new InnerReplayDisposable<>(s, ps);
        // onSubscribe comes before add, so a dispose inside onSubscribe finds nothing to remove;
        // the isDisposed check after add catches that case and removes the entry.
        s.onSubscribe(ip);

        if (ps.add(ip)) {
            if (ip.isDisposed()) {
                ps.remove(ip);
            }
        } else {
            // error is null after onComplete or dispose, so those cases complete the late
            // subscriber.
            Throwable ex = ps.error;
            if (ex != null) {
                s.onError(ex);
            } else {
                s.onComplete();
            }
        }
    }

    /**
     * The array reference is swapped whole on every change, so onNext iterates a stable snapshot
     * without locking.
     */
    public static final class ReplayObserver<T> extends AtomicReference<InnerReplayDisposable<T>[]> implements Observer<T>, Disposable {

        public static final long serialVersionUID = -3251430252873581268L;

        public final AtomicReference<ReplayObserver<T>> parent;

        public final AtomicBoolean connected;

        public final AtomicReference<Disposable> connection;

        /**
         * Written before getAndSet(TERMINATED), so a subscriber whose add fails on that array
         * reads it.
         */
        public Throwable error;

        @SuppressWarnings("unchecked")
        public static final InnerReplayDisposable[] EMPTY = new InnerReplayDisposable[0];

        /**
         * EMPTY and TERMINATED are both zero-length but distinct instances compared by identity:
         * EMPTY means no observers, TERMINATED means no more may join.
         */
        @SuppressWarnings("unchecked")
        public static final InnerReplayDisposable[] TERMINATED = new InnerReplayDisposable[0];

        public ReplayObserver(AtomicReference<ReplayObserver<T>> parent) {
            this.connected = new AtomicBoolean();
            this.parent = parent;
            this.connection = new AtomicReference<>();
            lazySet(EMPTY);
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.setOnce(connection, d);
        }

        @Override
        public void onNext(T t) {
            for (InnerReplayDisposable<T> inner : get()) {
                inner.downstream.onNext(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Only the first error is delivered; once the connection is marked disposed, further
            // errors go to the global RxJava error handler.
            if (connection.get() != DisposableHelper.DISPOSED) {
                error = e;
                connection.lazySet(DisposableHelper.DISPOSED);
                for (InnerReplayDisposable<T> inner : getAndSet(TERMINATED)) {
                    inner.downstream.onError(e);
                }
            } else {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onComplete() {
            connection.lazySet(DisposableHelper.DISPOSED);
            for (InnerReplayDisposable<T> inner : getAndSet(TERMINATED)) {
                inner.downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            // Marks terminated first so no observer can join, clears current only if it still
            // points here, then disposes the upstream.
            getAndSet(TERMINATED);
            parent.compareAndSet(ReplayObserver.this, null);
            DisposableHelper.dispose(connection);
        }

        @Override
        public boolean isDisposed() {
            return get() == TERMINATED;
        }

        public boolean add(InnerReplayDisposable<T> inner) {
            for (; ; ) {
                InnerReplayDisposable<T>[] a = get();
                // Returns false once terminated, telling the caller to deliver the terminal signal
                // itself.
                if (a == TERMINATED) {
                    return false;
                }
                int n = a.length;

                @SuppressWarnings("unchecked")
                InnerReplayDisposable<T>[] b = new InnerReplayDisposable[n + 1];
                System.arraycopy(a, 0, b, 0, n);
                b[n] = inner;
                if (compareAndSet(a, b)) {
                    return true;
                }
            }
        }

        @SuppressWarnings("unchecked")
        public void remove(InnerReplayDisposable<T> inner) {
            for (; ; ) {
                InnerReplayDisposable<T>[] a = get();
                int n = a.length;
                if (n == 0) {
                    break;
                }

                int j = -1;
                for (int i = 0; i < n; i++) {
                    if (a[i] == inner) {
                        j = i;
                        break;
                    }
                }
                // An absent entry leaves the array unchanged; since TERMINATED has length zero,
                // removal after termination is also a no-op.
                if (j < 0) {
                    break;
                }

                InnerReplayDisposable<T>[] b;
                if (n == 1) {
                    // The last removal shares EMPTY instead of allocating a new empty array.
                    b = EMPTY;
                } else {
                    b = new InnerReplayDisposable[n - 1];
                    // Copies around index j: removing y from [x, y, z] gives j = 1, copies x, then
                    // z into position 1, producing [x, z].
                    System.arraycopy(a, 0, b, 0, j);
                    System.arraycopy(a, j + 1, b, j, n - j - 1);
                }
                if (compareAndSet(a, b)) {
                    return;
                }
            }
        }

    }

    public static final class InnerReplayDisposable<T> extends AtomicReference<ReplayObserver<T>> implements Disposable {

        public static final long serialVersionUID = 7463222674719692880L;

        public final Observer<? super T> downstream;

        public InnerReplayDisposable(Observer<? super T> downstream, ReplayObserver<T> parent) {
            this.downstream = downstream;
            lazySet(parent);
        }

        @Override
        public void dispose() {
            // getAndSet(null) lets only the first dispose call remove the entry; isDisposed is
            // true once the parent reference is gone.
            ReplayObserver<T> s = getAndSet(null);
            if (s != null) {
                s.remove(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get() == null;
        }
    }
}
