/*
 * A SingleObserver that is also its own Disposable. onSubscribe stores the upstream once and then
 * calls the onStart hook. dispose and isDisposed both act on that stored reference, while
 * subclasses supply onSuccess and onError.
 */
package unnamed;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

public abstract class DisposableObserver3<T> implements SingleObserver<T>, Disposable {
    public final AtomicReference<Disposable> upstream = new AtomicReference<>();

    /**
     * Called once the single upstream Disposable is set via onSubscribe.
     */
    public void onStart() {
    }

    @Override
    public final void onSubscribe(@Nullable Disposable d) {
        // setOnce fails if a Disposable is already stored, so onStart runs only for the first
        // subscription.
        if (EndConsumerHelper.setOnce(this.upstream, d, getClass())) {
            onStart();
        }
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(upstream);
    }

    @Override
    public final boolean isDisposed() {
        // DisposableHelper.dispose swaps in the DISPOSED sentinel, which is what this identity
        // check looks for.
        return upstream.get() == DisposableHelper.DISPOSED;
    }
}
