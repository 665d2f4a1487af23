/*
 * Subscribing subscribes the Completable first, through MainObserver. Only when it completes does
 * MainObserver subscribe the source with an OtherObserver, which relays the source's signals
 * unchanged. Both observers share one AtomicReference, the MainObserver itself. It first holds the
 * Completable's disposable and is then replaced by the source's, so disposing the downstream
 * handle cancels whichever stage is running at that moment.
 */
package unnamed;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Delays the subscription to the source until the given Completable completes.
 * An error from the Completable is passed downstream instead.
 *
 * @param <T> the value type
 */
public final class MaybeDelayedByCompletable<T> extends Maybe<T> {
    public final MaybeSource<T> source;
    public final CompletableSource other;

    public MaybeDelayedByCompletable(MaybeSource<T> source, CompletableSource other) {
        this.source = source;
        this.other = other;
    }

    @Override
    public void subscribeActual(MaybeObserver<? super T> observer) {
        other.subscribe(new MainObserver<>(observer, source));
    }

    public static final class MainObserver<T> extends AtomicReference<Disposable> implements CompletableObserver, Disposable {

        public static final long serialVersionUID = 703409937383992161L;
        public final MaybeObserver<? super T> downstream;
        public final MaybeSource<T> source;

        public MainObserver(MaybeObserver<? super T> downstream, MaybeSource<T> source) {
            this.downstream = downstream;
            this.source = source;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // setOnce refuses a second disposable, so downstream.onSubscribe is called at most
            // once, with this object as its handle.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable e) {
            // An error from the Completable ends the chain here, and the source is never
            // subscribed.
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            // Downstream already holds this object as its Disposable, so OtherObserver never calls
            // downstream.onSubscribe; it only swaps the upstream inside the shared reference.
            source.subscribe(new OtherObserver<>(this, downstream));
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

    public static final class OtherObserver<T> implements MaybeObserver<T> {
        public final AtomicReference<Disposable> parent;

        public final MaybeObserver<? super T> downstream;

        public OtherObserver(AtomicReference<Disposable> parent, MaybeObserver<? super T> downstream) {
            this.parent = parent;
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // replace does not dispose the finished Completable's disposable. If downstream has
            // already disposed, the reference is in the disposed state and replace disposes d at
            // once.
            DisposableHelper.replace(parent, d);
        }

        @Override
        public void onSuccess(T t) {
            downstream.onSuccess(t);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }
    }
}
