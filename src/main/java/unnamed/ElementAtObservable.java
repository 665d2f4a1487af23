/*
 * Emits only the item at a zero-based position of an upstream Observable, then completes. If
 * upstream ends sooner, it emits defaultValue, or signals NoSuchElementException when there is no
 * default and errorOnFewer is set, or else just completes. subscribeActual wraps each downstream
 * observer in an ElementAtObserver, which counts items and shares a done flag across its
 * callbacks.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.NoSuchElementException;

public final class ElementAtObservable<T> extends AbstractObservable<T, T> {
    public final long index;
    public final T defaultValue;
    public final boolean errorOnFewer;

    public ElementAtObservable(ObservableSource<T> observableSource, long index, T defaultValue, boolean errorOnFewer) {
        super(observableSource);
        this.index = index;
        this.defaultValue = defaultValue;
        this.errorOnFewer = errorOnFewer;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        this.source.subscribe(new ElementAtObserver<>(observer, this.index, this.defaultValue, this.errorOnFewer));
    }

    public static final class ElementAtObserver<T> implements Observer<T>, Disposable {
        public final Observer<? super T> actual;
        public final T defaultValue;
        public final boolean errorOnFewer;
        public final long index;
        public long count;
        public Disposable upstream;
        public boolean done;

        public ElementAtObserver(Observer<? super T> actual, long index, T defaultValue, boolean errorOnFewer) {
            this.actual = actual;
            this.index = index;
            this.defaultValue = defaultValue;
            this.errorOnFewer = errorOnFewer;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // validate rejects a second subscription, so only the first upstream Disposable is
            // kept; this observer goes downstream as the Disposable.
            if (DisposableHelper.validate(this.upstream, disposable)) {
                this.upstream = disposable;
                this.actual.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            if (!this.done) {
                long current = this.count;
                // count starts at 0. With index 2, the first two items are skipped at counts 0 and
                // 1, and the third arrives with count 2 and is emitted.
                if (current == this.index) {
                    // done is set and upstream disposed before emitting, so later upstream items
                    // and completions are ignored instead of following onComplete.
                    this.done = true;
                    upstream.dispose();
                    actual.onNext(t);
                    actual.onComplete();
                    return;
                }
                this.count = current + 1;
            }
        }

        @Override
        public void onError(Throwable th) {
            // An error arriving after the stream has finished cannot go downstream, so it goes to
            // the global RxJavaPlugins error handler.
            if (this.done) {
                RxJavaPlugins.onError(th);
                return;
            }
            this.done = true;
            actual.onError(th);
        }

        @Override
        public void onComplete() {
            if (!this.done) {
                this.done = true;
                T t = this.defaultValue;
                // If the default is null and errorOnFewer is false, the stream simply completes
                // with no item.
                if (t == null && this.errorOnFewer) {
                    this.actual.onError(new NoSuchElementException());
                    return;
                }
                if (t != null) {
                    this.actual.onNext(t);
                }
                this.actual.onComplete();
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
