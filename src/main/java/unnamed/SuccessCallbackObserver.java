package unnamed;

/**
 * An Observer that hands the success value to a consumer.
 *
 * @param <T> the value type
 */
public final class SuccessCallbackObserver<T> extends CallbackObserver
        implements dyg<T>, SingleObserver2<T>, e83 {

    public static final long serialVersionUID = 8924480688481408726L;

    public final Consumer2<? super T> onSuccessConsumer;

    public SuccessCallbackObserver(
            m85 disposables,
            Consumer2<? super T> onSuccess,
            Consumer2<? super Throwable> any,
            z7 completionHandler) {
        super(disposables,any, completionHandler);
        this.onSuccessConsumer = onSuccess;
    }
    @Override
    public void onSuccess(T value) {
        // Marked disposed before the consumer runs, so a repeated onSuccess is ignored. Consumer
        // errors go to sy5.b and amf.a0, not to the caller, and dispose always runs.
        if (get() != n85.DISPOSED) {
            lazySet(n85.DISPOSED);
            try {
                onSuccessConsumer.accept(value);
            } catch (Throwable ex) {
                sy5.b(ex);
                amf.a0(ex);
            }
        }
        dispose();
    }
}
