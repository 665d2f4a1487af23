package unnamed;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.ResumeSingleObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to the source single once the other source emits or completes.
 * @param <T> the value consumed and emitted by the single
 * @param <U> the value emitted by the other source
 */
public final class SingleDelayWithObservable<T, U> extends Single<T> {
    public final SingleSource<T> source;
    public final ObservableSource<U> other;

    public SingleDelayWithObservable(SingleSource<T> source, ObservableSource<U> other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        // Only other is subscribed here. source is subscribed later, once other emits or
        // completes.
        other.subscribe(new SkipUntilObserver<>(observer, source));
    }

    public static final class SkipUntilObserver<T, U> extends AtomicReference<Disposable> implements Observer<U>, Disposable {
        public static final long serialVersionUID = -8565274649390031272L;

        public final SingleObserver<? super T> downstream;

        public final SingleSource<T> source;

        public boolean done;

        public SkipUntilObserver(SingleObserver<? super T> actual, SingleSource<T> source) {
            this.downstream = actual;
            this.source = source;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Downstream receives this observer as its disposable only if the upstream handle was
            // set.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        /**
         * The first value disposes other and is then handled like a completion. done stops any
         * later completion from subscribing source a second time.
         */
        @Override
        public void onNext(U t) {
            get().dispose();
            onComplete();
        }

        @Override
        public void onError(Throwable t) {
            // An error after done goes to RxJavaPlugins.onError rather than downstream, because source may
            // already be delivering to downstream.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            // source's result reaches downstream through ResumeSingleObserver, which is also handed
            // this observer.
            source.subscribe(new ResumeSingleObserver<>(this, downstream));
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
}
