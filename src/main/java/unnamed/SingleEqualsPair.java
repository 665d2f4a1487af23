/*
 * Emits true when two Singles both succeed with values that Objects.equals finds equal, and false
 * otherwise. Both sources share one result array, one success counter and one CompositeDisposable.
 * The counter reaching 2 triggers the comparison, while the first error disposes both
 * subscriptions and is forwarded.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class SingleEqualsPair<T> extends Single<Boolean> {

    public final Single<? extends T> first;

    public final Single<? extends T> second;

    public SingleEqualsPair(Single<? extends T> first, Single<? extends T> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super Boolean> observer) {
        // Counts successes. onError sets it to -1 so any later error is kept from the observer.
        AtomicInteger count = new AtomicInteger();
        Object[] values = new Object[] { null, null };

        CompositeDisposable composite = new CompositeDisposable();
        // The observer receives the composite before either source is subscribed, so disposing it
        // reaches both inner subscriptions as they are added.
        observer.onSubscribe(composite);

        first.subscribe(new PairObserver<T>(0, composite, values, observer, count));
        second.subscribe(new PairObserver<T>(1, composite, values, observer, count));
    }

    public static class PairObserver<T> implements SingleObserver<T> {

        public final int index;

        public final CompositeDisposable set;

        public final Object[] values;

        public final SingleObserver<? super Boolean> observer;

        public final AtomicInteger count;

        public PairObserver(int index, CompositeDisposable set, Object[] values, SingleObserver<? super Boolean> observer, AtomicInteger count) {
            this.index = index;
            this.set = set;
            this.values = values;
            this.observer = observer;
            this.count = count;
        }

        @Override
        public void onError(Throwable e) {
            int state = count.getAndSet(-1);
            // Only an error arriving while the counter is 0 or 1 reaches the observer. After an
            // earlier error, or after both successes, it goes to RxJavaPlugins.onError.
            if (state != 0 && state != 1) {
                RxJavaPlugins.onError(e);
                return;
            }
            set.dispose();
            observer.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            set.add(d);
        }

        @Override
        public void onSuccess(T t) {
            // Each observer writes only the slot chosen by its index.
            values[index] = t;
            if (count.incrementAndGet() == 2) {
                observer.onSuccess(Objects.equals(values[0], values[1]));
            }
        }
    }
}
