package unnamed;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An Observer that is also a CompletableFuture: subclasses keep the item in {@link #value} and end
 * the future from onNext/onComplete. Cancelling the future disposes the upstream.
 */
public abstract class StageObserver<T> extends CompletableFuture<T> implements Observer<T> {

    public final AtomicReference<Disposable> upstream = new AtomicReference<>();

    public T value;

    @Override
    public final void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(upstream, d);
    }

    @Override
    public final void onError(Throwable t) {
        clear();
        if (!completeExceptionally(t)) {
            RxJavaPlugins.onError(t);
        }
    }

    public final void disposeUpstream() {
        DisposableHelper.dispose(upstream);
    }

    /** Drops the kept item and releases the upstream. */
    public final void clear() {
        value = null;
        upstream.lazySet(DisposableHelper.DISPOSED);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        disposeUpstream();
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    public final boolean complete(T value) {
        disposeUpstream();
        return super.complete(value);
    }

    @Override
    public final boolean completeExceptionally(Throwable ex) {
        disposeUpstream();
        return super.completeExceptionally(ex);
    }
}
