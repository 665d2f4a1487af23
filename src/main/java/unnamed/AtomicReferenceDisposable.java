package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A Disposable holding one resource: disposing takes the resource out exactly once and hands it to
 * {@link #onDisposed}; it counts as disposed once nothing is held. (RxJava's own base is
 * package-private.)
 */
public abstract class AtomicReferenceDisposable<T> extends AtomicReference<T> implements Disposable {

    public AtomicReferenceDisposable(T value) {
        super(Objects.requireNonNull(value, "value is null"));
    }

    public abstract void onDisposed(T value);

    @Override
    public final void dispose() {
        T value = get();
        if (value != null) {
            value = getAndSet(null);
            if (value != null) {
                onDisposed(value);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }
}
