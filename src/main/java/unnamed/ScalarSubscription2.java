package unnamed;

import io.reactivex.rxjava3.internal.subscriptions.BasicIntQueueSubscription;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;

/**
 * A Subscription implementing the SynchronousQueue semantics between
 * a value and a single subscriber.
 *
 * @param <T> the value type
 */
public class ScalarSubscription2<T> extends BasicIntQueueSubscription<T> {

	public static final long serialVersionUID = -2151279923272604993L;

	/** The actual subscriber with backpressure knowledge. */
	public final Subscriber<? super T> downstream;

	/** The value to emit. */
	public T value;

	/**
	 * Constructs an empty ScalarSubscription.
	 * @param actual the actual subscriber with backpressure knowledge
	 */
	public ScalarSubscription2(Subscriber<? super T> actual) {
		this.downstream = actual;
	}

	@Override
	public void request(long n) {
		if (SubscriptionHelper.validate(n)) {
			for (;;) {
				int state = get();
				if ((state & ~NO_REQUEST_HAS_VALUE) != 0) { // HAS_REQUEST_NO_VALUE, COMPLETING, CANCELED or fused states
					return;
				}
				if (state == NO_REQUEST_HAS_VALUE) {
					// Only the caller that wins this CAS emits; racing requests then see
					// COMPLETING and return.
					if (compareAndSet(NO_REQUEST_HAS_VALUE, COMPLETING)) {
						T v = value;
						if (v != null) {
							value = null;
							Subscriber<? super T> a = downstream;
							a.onNext(v);
							// Downstream may cancel inside onNext; onComplete is then skipped.
							if (get() != CANCELED) {
								a.onComplete();
							}
						}
					}

					return;
				}

				// No value yet, so only the request is recorded; if emit changed the state
				// meanwhile, the loop reads it again.
				if (compareAndSet(NO_REQUEST_NO_VALUE, HAS_REQUEST_NO_VALUE)) {
					return;
				}
			}
		}
	}

	@Override
	public void cancel() {
		set(CANCELED);
		value = null;
	}

	/**
	 * Atomically tries to cancel this ScalarSubscription.
	 * @return true if cancellation was successful
	 */
	public final boolean tryCancel() {
		// True only for the call that moved the state to CANCELED; repeat calls return false.
		return getAndSet(CANCELED) != CANCELED;
	}

	/**
	 * Indicates that the value has been consumed and holds no
	 * references to it.
	 */
	@Override
	public final void clear() {
		lazySet(CLEARED);
		value = null;
	}

	/**
	 * Sets a new value to be emitted by the ScalarSubscription.
	 * <p>
	 * This method expects a single call with a non-null value.
	 * @param t the value to emit, not null
	 */
	public final void emit(T t) {
		int state = get();

		for (;;) {
			// The value is stored before HAS_VALUE is published, and onNext(null) tells downstream
			// to take it with poll().
			if (state == FUSED) { // fusion requested
				value = t;
				lazySet(HAS_VALUE);
				Subscriber<? super T> a = downstream;
				a.onNext(null); // in fused mode, the value is taken through poll()
				if (get() != CANCELED) {
					a.onComplete();
				}
				return;
			}
			if ((state & ~HAS_REQUEST_NO_VALUE) != 0) { // NO_REQUEST_HAS_VALUE, COMPLETING, CANCELED
				return;
			}

			if (state == HAS_REQUEST_NO_VALUE) {
				lazySet(COMPLETING);
				Subscriber<? super T> a = downstream;
				a.onNext(t);
				if (get() != CANCELED) {
					a.onComplete();
				}
				return;
			}
			// Written before the CAS so a request that sees NO_REQUEST_HAS_VALUE finds it; on CAS
			// failure, CANCELED drops it and other states are handled on the next pass.
			value = t;
			if (compareAndSet(NO_REQUEST_NO_VALUE, NO_REQUEST_HAS_VALUE)) {
				return;
			}
			state = get();
			if (state == CANCELED) {
				value = null;
				return;
			}
		}
	}

	@Override
	public final int requestFusion(int mode) {
		// Fusion is granted only when bit 2 is set, and FUSED then replaces any current state.
		if ((mode & 2) != 0) {
			lazySet(FUSED);
			return 2;
		}
		return 0;
	}

	@Nullable
	@Override
	public final T poll() {
		if (get() == HAS_VALUE) {
			lazySet(CLEARED);
			T v = value;
			value = null;
			return v;
		}
		return null;
	}

	@Override
	public final boolean isEmpty() {
		return get() != HAS_VALUE;
	}

	/**
	 * Returns true if this subscription is cancelled.
	 * @return true if this subscription is cancelled
	 */
	public final boolean isCancelled() {
		return get() == CANCELED;
	}

	// State flags.
	public static final int NO_REQUEST_NO_VALUE = 0;
	public static final int NO_REQUEST_HAS_VALUE = 1;
	public static final int HAS_REQUEST_NO_VALUE = 2;
	public static final int COMPLETING = 3;
	public static final int CANCELED = 4;

	/**
	 * This state indicates that we have been requested a fused mode and
	 * the operator is waiting for a value to emit.
	 */
	public static final int FUSED = 8;

	/**
	 * State indicating there is a value available.
	 */
	public static final int HAS_VALUE = 16;

	/**
	 * State indicating that there was a value that has
	 * been fused and then consumed through the poll() method.
	 */
	public static final int CLEARED = 32;
}
