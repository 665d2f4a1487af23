package unnamed;

public final class SupplierSingle<T> extends l9b<T> implements t7i<T> {
    public final t7i<? extends T> supplier;

    public SupplierSingle(t7i<? extends T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public void V1(vbb<? super T> observer) {
        e85 disposable = e85.empty();
        observer.onSubscribe(disposable);
        // The observer may dispose inside onSubscribe; then the supplier is never called.
        if (disposable.isDisposed()) {
            return;
        }
        Object value;
        try {
            value = this.supplier.get();
        } catch (Throwable ex) {
            sy5.b(ex);
            if (disposable.isDisposed()) {
                // A failure after disposal cannot go to the observer, so it is passed to amf.a0.
                amf.a0(ex);
            } else {
                observer.onError(ex);
            }
            return;
        }
        // Disposed while get ran: the result is dropped without any signal.
        if (disposable.isDisposed()) {
            return;
        }
        // A null value completes without emitting.
        if (value == null) {
            observer.onComplete();
        } else {
            observer.onSuccess((T) value);
        }
    }

    @Override
    public T get() throws Throwable {
        return this.supplier.get();
    }
}
