/*
 * Wraps an observer so that one callback sees each upstream handle on subscribe and an action runs
 * on disposal. The upstream field doubles as the terminal flag. onError, onComplete and dispose
 * each replace it with DISPOSED, so only the first of them reaches downstream or runs the action.
 * If the subscribe callback throws, the incoming handle is disposed and ws5.t receives the failure
 * together with downstream.
 */
package unnamed;

public final class DisposeActionObserver<T> implements goc<T>, e85 {
    public final goc<? super T> downstream;
    public final z7 onDispose;
    public final nu3<? super e85> onSubscribe;
    public e85 upstream;

    public DisposeActionObserver(goc<? super T> downstream, nu3<? super e85> onSubscribe, z7 onDispose) {
        this.downstream = downstream;
        this.onSubscribe = onSubscribe;
        this.onDispose = onDispose;
    }

    @Override
    public void onSubscribe(e85 d) {
        try {
            this.onSubscribe.accept(d);
        } catch (Throwable ex) {
            sy5.b(ex);
            d.dispose();
            // Marked disposed so that later terminal signals and dispose calls are ignored.
            this.upstream = n85.DISPOSED;
            ws5.t(ex, this.downstream);
            return;
        }
        if (n85.m(this.upstream, d)) {
            this.upstream = d;
            this.downstream.onSubscribe(this);
        }
    }

    @Override
    public void onNext(T t) {
        this.downstream.onNext(t);
    }

    @Override
    public void onError(Throwable t) {
        // Signals that arrive after termination or disposal are not forwarded; such errors are
        // handed to amf.a0 instead.
        if (this.upstream != n85.DISPOSED) {
            this.upstream = n85.DISPOSED;
            this.downstream.onError(t);
            return;
        }
        amf.a0(t);
    }

    @Override
    public void onComplete() {
        if (this.upstream != n85.DISPOSED) {
            this.upstream = n85.DISPOSED;
            this.downstream.onComplete();
        }
    }

    @Override
    public void dispose() {
        // The old upstream is captured before it is replaced, so it is still disposed after the
        // action runs, even when the action throws.
        e85 s = this.upstream;
        n85 disposable = n85.DISPOSED;
        if (s != disposable) {
            this.upstream = disposable;
            try {
                this.onDispose.run();
            } catch (Throwable ex) {
                sy5.b(ex);
                amf.a0(ex);
            }
            s.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return this.upstream.isDisposed();
    }
}
