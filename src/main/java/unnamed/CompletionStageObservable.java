/*
 * Bridges a CompletionStage into a Maybe. Each subscription gets a fresh shared reference and an
 * observer, and downstream receives that observer as its Disposable. The stage's outcome then
 * reaches downstream as one of onError, onSuccess or onComplete.
 */
package unnamed;

import java.util.concurrent.CompletionStage;
import java.util.function.BiConsumer;

public final class CompletionStageObservable<T> extends Maybe<T> {
    public final CompletionStage<T> stage;

    public CompletionStageObservable(CompletionStage<T> stage) {
        this.stage = stage;
    }

    @Override
    public void subscribeActual(SingleObserver2<? super T> observer) {
        CompletionStageHelper.WhenCompleteConsumer<T> whenReference = new CompletionStageHelper.WhenCompleteConsumer<T>();
        CompletionStageObserver<T> completionObserver = new CompletionStageObserver<T>(observer, whenReference);
        // The reference is set before onSubscribe, so downstream first sees isDisposed as false.
        // whenComplete is attached last, so even a stage that has already finished signals only
        // after onSubscribe.
        whenReference.lazySet(completionObserver);
        observer.onSubscribe(completionObserver);
        stage.whenComplete(whenReference);
    }

    public static final class CompletionStageObserver<T> implements Disposable, BiConsumer<T, Throwable> {
        public final SingleObserver2<? super T> downstream;
        public final CompletionStageHelper.WhenCompleteConsumer<T> whenReference;

        public CompletionStageObserver(SingleObserver2<? super T> downstream, CompletionStageHelper.WhenCompleteConsumer<T> whenReference) {
            this.downstream = downstream;
            this.whenReference = whenReference;
        }

        @Override
        public void accept(T value, Throwable error) {
            if (error != null) {
                downstream.onError(error);
            } else if (value != null) {
                downstream.onSuccess(value);
            } else {
                downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            // Disposal only clears the shared reference, and isDisposed reads that back.
            whenReference.set(null);
        }

        @Override
        public boolean isDisposed() {
            return whenReference.get() == null;
        }
    }
}
