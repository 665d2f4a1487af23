/*
 * Declares a callback that takes a count and a listener receiving an index and a Worker.
 */
package unnamed;

import io.reactivex.rxjava3.core.Scheduler.Worker;

public interface ResultListener2 {
    void onResult(int count, @NonNull CompletionListener completionListener);

    public interface CompletionListener {
        void onComplete(int index, @NonNull Worker worker);
    }
}
