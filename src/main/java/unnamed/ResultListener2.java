package unnamed;

public interface ResultListener2 {
    void onResult(int count, @NonNull CompletionListener completionListener);

    public interface CompletionListener {
        void onComplete(int index, @NonNull Scheduler.Worker worker);
    }
}
