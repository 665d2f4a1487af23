/*
 * Completes a StageObserver-based result with the last item received, a default value, or
 * NoSuchElementException. onNext overwrites value, so several items leave only the last one. On
 * completion, a non-null value wins, then the default if hasDefault is set, otherwise the error.
 * Completion is ignored once the observer is already done.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class SingleOrDefaultSubscriber<T>
        extends StageObserver<T> {
    public final boolean hasDefault;
    public final T defaultValue;

    public SingleOrDefaultSubscriber(boolean hasDefault, T defaultValue) {
        this.hasDefault = hasDefault;
        this.defaultValue = defaultValue;
    }

    @Override
    public void onComplete() {
        if (this.isDone()) {
            return;
        }
        T t = this.value;
        this.clear();
        if (t != null) {
            this.complete(t);
        } else if (this.hasDefault) {
            this.complete(this.defaultValue);
        } else {
            this.completeExceptionally(new NoSuchElementException());
        }
    }

    @Override
    public void onNext(T t) {
        this.value = t;
    }

}
