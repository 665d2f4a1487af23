package unnamed;

public final class EmptyObservable2 extends Observable2 {

    /**
     * Stateless, so one shared instance serves every subscriber.
     */
    public static final Observable2 INSTANCE = new EmptyObservable2();

    @Override
    public void subscribeActual(e83 observer) {
        // Each subscriber goes straight to CompletableErrors.complete.
        CompletableErrors.complete(observer);
    }
}
