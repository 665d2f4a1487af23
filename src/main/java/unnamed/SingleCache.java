/*
 * Subscribes to a Single at most once, for the first subscriber, and replays its one result or
 * error to every observer, including later ones. Observers are kept in a copy-on-write array that
 * is swapped by compare-and-set. EMPTY and TERMINATED are separate zero-length arrays told apart
 * by identity. TERMINATED means a result is stored, so new subscribers are answered directly
 * instead of being added.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleCache<T> extends Single<T> implements SingleObserver<T> {

	public static final CacheDisposable[] EMPTY = new CacheDisposable[0];

	/**
	 * A distinct instance from EMPTY. Both have length 0, so remove exits early on TERMINATED and
	 * never swaps it back to EMPTY.
	 */
	public static final CacheDisposable[] TERMINATED = new CacheDisposable[0];

	public final Single<? extends T> source;

	public final AtomicReference<CacheDisposable<T>[]> observers;

	public final AtomicInteger wip;

	public T value;

	public Throwable error;

	public SingleCache(Single<? extends T> source) {
		this.source = source;
		this.wip = new AtomicInteger();
		this.observers = new AtomicReference<CacheDisposable<T>[]>(EMPTY);
	}

	/**
	 * Returns false once the cache has terminated. Otherwise it retries until a copied array with
	 * the observer appended wins the compare-and-set.
	 */
	public boolean add(CacheDisposable<T> observer) {
		for (;;) {
			CacheDisposable<T>[] a = observers.get();
			if (a == TERMINATED) {
				return false;
			}
			int n = a.length;

			@SuppressWarnings("unchecked")
			CacheDisposable<T>[] b = new CacheDisposable[n + 1];
			System.arraycopy(a, 0, b, 0, n);
			b[n] = observer;

			if (observers.compareAndSet(a, b)) {
				return true;
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void remove(CacheDisposable<T> observer) {
		for (;;) {
			CacheDisposable<T>[] a = observers.get();
			int n = a.length;
			if (n == 0) {
				break;
			}

			int j = -1;
			for (int i = 0; i < n; i++) {
				if (a[i] == observer) {
					j = i;
					break;
				}
			}

			if (j < 0) {
				break;
			}
			CacheDisposable<T>[] b;

			if (n == 1) {
				b = EMPTY;
			} else {
				b = new CacheDisposable[n - 1];
				System.arraycopy(a, 0, b, 0, j);
				System.arraycopy(a, j + 1, b, j, n - j - 1);
			}
			if (observers.compareAndSet(a, b)) {
				break;
			}
		}
	}

	@Override
	public void subscribeActual(final SingleObserver<? super T> observer) {
		CacheDisposable<T> d = new CacheDisposable<>(observer, this);
		observer.onSubscribe(d);

		if (add(d)) {
			// The observer may have been disposed inside onSubscribe before it was added; that
			// dispose found nothing to remove, so it is removed here.
			if (d.isDisposed()) {
				remove(d);
			}
			// Only the first increment ever sees 0, so the source is subscribed once.
			if (wip.getAndIncrement() == 0) {
				source.subscribe(this);
			}
		} else {
			// A null error means success, and value may itself be null. Both are written before
			// TERMINATED is set.
			Throwable ex = error;
			if (ex != null) {
				observer.onError(ex);
			} else {
				observer.onSuccess(value);
			}
		}
	}

	@Override
	public void onSubscribe(Disposable d) {

	}

	@Override
	public void onSuccess(T value) {
		this.value = value;
		// getAndSet makes every later add fail, which sends later subscribers to the replay path.
		// Disposed observers are skipped.
		for (CacheDisposable<T> d : observers.getAndSet(TERMINATED)) {
			if (!d.isDisposed()) {
				d.actual.onSuccess(value);
			}
		}
	}

	@Override
	public void onError(Throwable e) {
		error = e;
		for (CacheDisposable<T> d : observers.getAndSet(TERMINATED)) {
			if (!d.isDisposed()) {
				d.actual.onError(e);
			}
		}
	}

	/**
	 * The AtomicBoolean state is the disposed flag.
	 */
	public static final class CacheDisposable<T> extends AtomicBoolean implements Disposable {

		public static final long SERIAL_ID = 7514387411091976596L;

		public final SingleObserver<? super T> actual;

		public final SingleCache<T> parent;

		public CacheDisposable(SingleObserver<? super T> actual, SingleCache<T> parent) {
			this.actual = actual;
			this.parent = parent;
		}

		@Override
		public void dispose() {
			// compareAndSet makes sure removal from the parent runs only once.
			if (compareAndSet(false, true)) {
				parent.remove(this);
			}
		}

		@Override
		public boolean isDisposed() {
			return get();
		}
	}
}
