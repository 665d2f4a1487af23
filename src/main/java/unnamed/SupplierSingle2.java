package unnamed;

import java.util.Objects;

public final class SupplierSingle2<T> extends svg<T> {
    public final t7i<? extends T> supplier;

    public SupplierSingle2(t7i<? extends T> callable) {
        this.supplier = callable;
    }

    @Override
    public void N1(dyg<? super T> observer) {
        // The observer gets a fresh disposable before the supplier runs, so disposing early skips
        // the call, and disposal is checked again before delivery.
        e85 d = e85.empty();
        observer.onSubscribe(d);
        if (!d.isDisposed()) {
            Object v;
            try {
                v = this.supplier.get();
                // A null result becomes a NullPointerException delivered through onError.
                Objects.requireNonNull(v, "The supplier returned a null value");
            } catch (Throwable ex) {
                sy5.b(ex);
                if (!d.isDisposed()) {
                    observer.onError(ex);
                    return;
                }
                // If disposed by the time the error occurs, the error is passed to amf.a0 instead
                // of the observer.
                amf.a0(ex);
                return;
            }
            if (!d.isDisposed()) {
                observer.onSuccess((T) v);
            }
        }
    }
}
