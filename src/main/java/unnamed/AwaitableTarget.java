/*
 * Combines a Glide Target with a coroutine Deferred, so one object can receive an image load and
 * also be awaited for its result. The nested DefaultImpls class offers static helpers that take
 * the target as their first argument. Apart from cancel, each passes the call straight on to
 * Deferred.DefaultImpls, so the coroutine-context behaviour is Deferred's own.
 */
package unnamed;

import com.bumptech.glide.request.target.Target;

import kotlin.DeprecationLevel;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link Target} whose resource can also be awaited as a {@link Deferred}.
 *
 * @param <R> The type of resource wrapped by the target.
 */
public interface AwaitableTarget<R> extends Target<R>, Deferred<R> {
    /**
     * Holds no state. Each helper takes the target where an instance method would have a receiver.
     */
    final class DefaultImpls {
        @kotlin.Deprecated(level = DeprecationLevel.HIDDEN, message = "Since 1.2.0, binary compatibility with versions <= 1.1.x")
        public static void cancel(AwaitableTarget target) {
            // Passes a null cause, and the cast makes Java pick the cancel overload that takes a
            // CancellationException.
            target.cancel((java.util.concurrent.CancellationException) null);
        }

        /**
         * Treats the target as a coroutine context element and lets Deferred's helper fold over
         * it, starting from initial.
         */
        public static <T, R> R fold(@NonNull2 AwaitableTarget<T> target, R initial,
                @NonNull2 Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
            return Deferred.DefaultImpls.fold(target, initial, operation);
        }

        @Nullable
        public static <R, E extends CoroutineContext.Element> E get(@NonNull2 AwaitableTarget<R> target, @NonNull2 CoroutineContext.Key<E> key) {
            return Deferred.DefaultImpls.get(target, key);
        }

        @NonNull2
        public static <R> CoroutineContext minusKey(@NonNull2 AwaitableTarget<R> target, @NonNull2 CoroutineContext.Key<?> key) {
            // The key identifies which context element is removed. The result is a
            // CoroutineContext, not the target itself.
            return Deferred.DefaultImpls.minusKey(target, key);
        }

        @NonNull2
        public static <R> CoroutineContext plus(@NonNull2 AwaitableTarget<R> target, @NonNull2 CoroutineContext context) {
            return Deferred.DefaultImpls.plus(target, context);
        }

        @kotlin.Deprecated(level = DeprecationLevel.ERROR, message = "Operator '+' on two Job objects is meaningless. Job is a coroutine context element and `+` is a set-sum operator for coroutine contexts. The job to the right of `+` just replaces the job the left of `+`.")
        @NonNull2
        public static <R> Job plus(@NonNull2 AwaitableTarget<R> target, @NonNull2 Job job) {
            // Refused at error level because adding a Job to the target yields only the right-hand
            // job.
            return Deferred.DefaultImpls.plus(target, job);
        }
    }
}
