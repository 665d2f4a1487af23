/*
 * Holds three callbacks and runs the one that matches the upstream's success, error or completion
 * signal. Each terminal method first stores the DISPOSED marker in this reference and then invokes
 * its callback. A throwable from a callback does not propagate to the caller: it goes to sy5.b and
 * then to amf.a0. For onError, both throwables are reported together. The reference itself holds
 * the upstream handle that onSubscribe stores and that dispose and isDisposed read.
 */
package unnamed;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

public final class CallbackMaybeObserver<T> extends AtomicReference<e85> implements vbb<T>, e85, sp9 {
    public static final long SERIAL_VERSION_ID = -6076952298809384986L;
    public final z7 onCompleteAction;
    public final nu3<? super Throwable> onErrorAction;
    public final nu3<? super T> onSuccessAction;

    public CallbackMaybeObserver(nu3<? super T> onSuccess, nu3<? super Throwable> onError, z7 onComplete) {
        this.onSuccessAction = onSuccess;
        this.onErrorAction = onError;
        this.onCompleteAction = onComplete;
    }

    @Override
    public void onSubscribe(e85 d) {
        n85.i(this, d);
    }

    @Override
    public void onSuccess(T value) {
        // lazySet makes an ordered write without a full memory fence, and it is done before the
        // callback runs.
        lazySet(n85.DISPOSED);
        try {
            this.onSuccessAction.accept(value);
        } catch (Throwable ex) {
            sy5.b(ex);
            amf.a0(ex);
        }
    }

    @Override
    public void onError(Throwable e) {
        lazySet(n85.DISPOSED);
        try {
            this.onErrorAction.accept(e);
        } catch (Throwable ex) {
            sy5.b(ex);
            // Keeps both failures: the upstream error first, then the one thrown by the error
            // handler.
            amf.a0(new CompositeException(e, ex));
        }
    }

    @Override
    public void onComplete() {
        lazySet(n85.DISPOSED);
        try {
            this.onCompleteAction.run();
        } catch (Throwable ex) {
            sy5.b(ex);
            amf.a0(ex);
        }
    }

    @Override
    public void dispose() {
        n85.a(this);
    }

    @Override
    public boolean isDisposed() {
        return n85.b((e85) get());
    }

    // True when an error handler other than the default one was supplied.
    @Override
    public boolean a() {
        return this.onErrorAction != a08.f;
    }
}
