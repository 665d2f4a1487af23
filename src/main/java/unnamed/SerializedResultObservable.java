/*
 * Wraps a ResultObservable: subscribe and all state queries go straight to actual. The signal
 * methods take the monitor, and either emit directly while setting emitting or store the signal in
 * queue as a NotificationLite. The emitting thread later replays queued signals through test. The
 * first terminal signal sets done; later signals are dropped, while later errors go to
 * RxJavaPlugins.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.rxjava3.internal.util.NotificationLite;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.jetbrains.annotations.Nullable;

/**
 * Lets several threads call the observer methods. One caller emits at a time, and others queue
 * their calls in an AppendOnlyLinkedArrayList that the emitting thread drains.
 */
public final class SerializedResultObservable<T> extends ResultObservable<T> implements AppendOnlyLinkedArrayList.NonThrowingPredicate<Object> {
	public final ResultObservable<T> actual;

	/**
	 * emitting and queue are read and written only while holding this object's monitor.
	 */
	public boolean emitting;
	public AppendOnlyLinkedArrayList<Object> queue;

	/**
	 * Volatile so the unsynchronized fast-path checks see termination without taking the lock.
	 */
	public volatile boolean done;

	/**
	 * Constructor
	 * @param actual ResultObservable backing the serialized operations
	 */
	public SerializedResultObservable(final ResultObservable<T> actual) {
		this.actual = actual;
	}

	@Override
	public void subscribeActual(Observer<? super T> observer) {
		actual.subscribe(observer);
	}

	@Override
	public boolean isTerminated() {
		return actual.isTerminated();
	}

	@Nullable
	@Override
	public Throwable getError() {
		return actual.getError();
	}

	@Override
	public boolean isSuccess() {
		return actual.isSuccess();
	}

	@Override
	public boolean isDisposed() {
		return actual.isDisposed();
	}

	@Override
	public void onSubscribe(Disposable d) {
		boolean cancel;
		if (!done) {
			synchronized (this) {
				if (!done) {
					if (emitting) {
						AppendOnlyLinkedArrayList<Object> q = queue;
						if (q == null) {
							q = new AppendOnlyLinkedArrayList<>(4);
							queue = q;
						}
						q.add(NotificationLite.disposable(d));
						return;
					}
					emitting = true;
					cancel = false;
				} else {
					cancel = true;
				}
			}
		} else {
			// Already terminated: the new disposable is disposed immediately instead of being
			// passed on.
			cancel = true;
		}

		if (cancel) {
			d.dispose();
		} else {
			actual.onSubscribe(d);
			// Delivers whatever other threads queued while this call was emitting.
			drainQueue();
		}
	}

	@Override
	public void onNext(T t) {
		if (done) {
			return;
		}
		synchronized (this) {
			if (done) {
				return;
			}

			if (emitting) {
				AppendOnlyLinkedArrayList<Object> q = queue;
				if (q == null) {
					q = new AppendOnlyLinkedArrayList<>(4);
					queue = q;
				}
				q.add(NotificationLite.next(t));
				return;
			}
			emitting = true;
		}

		actual.onNext(t);
		drainQueue();
	}

	@Override
	public void onError(Throwable e) {
		boolean callOnError;
		if (done) {
			RxJavaPlugins.onError(e);
		} else {

			synchronized (this) {
				// Another thread terminated between the two checks, so this error goes to RxJavaPlugins.
				if (done) {
					callOnError = true;
				} else {
					done = true;

					if (emitting) {
						AppendOnlyLinkedArrayList<Object> q = queue;
						if (q == null) {
							q = new AppendOnlyLinkedArrayList<>(4);
							queue = q;
						}
						// The error goes into the queue's first slot rather than being appended,
						// so the emitting thread's drain reaches it first, and acceptFull's true
						// result ends that pass.
						q.setFirst(NotificationLite.error(e));
						return;
					}
					emitting = true;
					callOnError = false;
				}
			}

			if (callOnError) {
				RxJavaPlugins.onError(e);
			} else {
				actual.onError(e);
			}
		}
	}

	@Override
	public void onComplete() {
		if (done) {
			return;
		}
		synchronized (this) {
			if (done) {
				return;
			}
			done = true;

			if (emitting) {
				AppendOnlyLinkedArrayList<Object> q = queue;
				if (q == null) {
					q = new AppendOnlyLinkedArrayList<>(4);
					queue = q;
				}
				// Appended after pending items so they are delivered before completion.
				q.add(NotificationLite.complete());
				return;
			}
			emitting = true;
		}

		// No drainQueue afterwards: done is already set, so nothing more can be queued.
		actual.onComplete();
	}

	/**
	 * Takes the whole queue under the lock and replays it outside the lock. Clearing emitting in
	 * the same locked block as the null check ensures no signal is queued without a thread left to
	 * drain it.
	 */
	public void drainQueue() {
		for (;;) {
			AppendOnlyLinkedArrayList<Object> q;
			synchronized (this) {
				q = queue;
				if (q == null) {
					emitting = false;
					return;
				}
				queue = null;
			}

			q.forEachWhile(this);
		}
	}

	@Override
	public boolean test(Object o) {
		// acceptFull calls the matching method on actual and returns true for a terminal
		// notification, which stops forEachWhile.
		return NotificationLite.acceptFull(o, actual);
	}
}
