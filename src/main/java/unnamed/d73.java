package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

public final class d73 extends Completable {
    public final CompletableSource a;

    public d73(CompletableSource source) {
        a = source;
    }

    @Override
    public void subscribeActual(CompletableObserver observer) {
        // Each subscriber gets its own wrapper around the shared source.
        a.subscribe(new a(observer));
    }

    public static final class a implements CompletableObserver, Disposable {
        public Disposable b;
        public CompletableObserver a;

        public a(CompletableObserver downstream) {
            a = downstream;
        }

        @Override
        public void dispose() {
            // Clearing the downstream before disposing means a terminal signal arriving after
            // dispose is not forwarded.
            a = null;
            b.dispose();
            b = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            return b.isDisposed();
        }

        @Override
        public void onComplete() {
            b = DisposableHelper.DISPOSED;
            // Reading the field once and clearing it before forwarding makes any later terminal
            // signal a no-op and stops retaining the downstream.
            CompletableObserver downstream = a;
            if (downstream != null) {
                a = null;
                downstream.onComplete();
            }
        }

        @Override
        public void onError(Throwable e) {
            b = DisposableHelper.DISPOSED;
            CompletableObserver downstream = a;
            if (downstream != null) {
                a = null;
                downstream.onError(e);
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(b, d)) {
                b = d;
                a.onSubscribe(this);
            }
        }
    }
}
