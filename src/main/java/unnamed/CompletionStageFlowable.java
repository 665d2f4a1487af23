/*
 * Turns a CompletionStage into a Flowable that emits its single value or its error. Each
 * subscription builds a holder that the stage calls back through; the holder points at the
 * subscriber until cancel clears it, so a completion arriving after cancellation is dropped.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import org.reactivestreams.Subscriber;

import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

public final class CompletionStageFlowable<T> extends Flowable<T> {

    public final CompletionStage<T> stage;

    public CompletionStageFlowable(CompletionStage<T> stage) {
        this.stage = stage;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        WhenCompleteConsumer<T> whenReference = new WhenCompleteConsumer<T>();
        CompletionStageSubscriber<T> subscriber = new CompletionStageSubscriber<T>(s, whenReference);
        // The holder must point at the subscriber before whenComplete registers it, since an
        // already finished stage may run the callback at once.
        whenReference.lazySet(subscriber);

        // onSubscribe comes before whenComplete so the downstream has its subscription before any
        // value or error can arrive.
        s.onSubscribe(subscriber);

        stage.whenComplete(whenReference);
    }

    /**
     * Only this holder is handed to the stage, so after cancel sets the reference to null the
     * stage no longer reaches the subscriber.
     */
    public static final class WhenCompleteConsumer<T> extends AtomicReference<BiConsumer<T, Throwable>>
            implements BiConsumer<T, Throwable> {

        public static final long serialVersionUID = 45838553147237545L;

        @Override
        public void accept(T value, Throwable error) {
            BiConsumer<T, Throwable> consumer = get();
            if (consumer != null) {
                consumer.accept(value, error);
            }
        }
    }

    public static final class CompletionStageSubscriber<T> extends ScalarSubscription2<T>
    implements BiConsumer<T, Throwable> {

        public static final long serialVersionUID = 4665335664328839859L;

        public final WhenCompleteConsumer<T> whenReference;

        public CompletionStageSubscriber(Subscriber<? super T> downstream, WhenCompleteConsumer<T> whenReference) {
            super(downstream);
            this.whenReference = whenReference;
        }

        @Override
        public void cancel() {
            super.cancel();
            whenReference.set(null);
        }

        @Override
        public void accept(T value, Throwable error) {
            // An error takes precedence over a value; a null value with no error is reported as a
            // NullPointerException instead of being emitted.
            if (error != null) {
                downstream.onError(error);
            } else if (value != null) {
                emit(value);
            } else {
                downstream.onError(new NullPointerException("The CompletionStage terminated with null."));
            }
        }
    }
}
