/*
 * Builds a Single that subscribes to a Completable first and, after it completes, subscribes to a
 * second Single and relays its result. ThenObserver carries the chain: it watches the Completable,
 * serves as the downstream's Disposable, and on completion hands itself and the downstream to a
 * ResumeSingleObserver. Its AtomicReference slot holds the current upstream Disposable, so one
 * dispose cancels whichever stage is running. A Completable error goes straight downstream and the
 * Single is never subscribed.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.ResumeSingleObserver;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 先订阅另一个 Completable 源，待其完成后再订阅原始 Single 源。
 *
 * @param <T> 上游泛型类型
 */
public final class ObservableAndThen<T> extends Single<T> {

    /**
     * 原始 Single 源。
     */
    public final SingleSource<T> source;

    /**
     * 需要先完成的 Completable 源。
     */
    public final CompletableSource other;

    public ObservableAndThen(SingleSource<T> source, CompletableSource other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        other.subscribe(new ThenObserver<>(observer, source));
    }

    /**
     * 观察 Completable 源；完成时订阅原始 Single 源，出错时直接转发给下游。
     *
     * @param <T> 下游观察者泛型类型
     */
    public static final class ThenObserver<T> extends AtomicReference<Disposable> implements CompletableObserver, Disposable {

        /**
         * 版本号，用于序列化与反序列化。
         */
        public static final long serialVersionUID = -8565274649390031272L;

        /**
         * 下游 Single 观察者。
         */
        public final SingleObserver<? super T> downstream;

        /**
         * 原始 Single 源。
         */
        public final SingleSource<T> source;

        public ThenObserver(SingleObserver<? super T> downstream, SingleSource<T> source) {
            this.downstream = downstream;
            this.source = source;
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // setOnce accepts only the first Disposable, so downstream.onSubscribe runs at most
            // once.
            if (DisposableHelper.setOnce(this, disposable)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            downstream.onError(throwable);
        }

        @Override
        public void onComplete() {
            // ResumeSingleObserver swaps the Completable's Disposable in this reference for the
            // Single's and passes success or error straight to downstream.
            source.subscribe(new ResumeSingleObserver<>(this, downstream));
        }
    }
}
