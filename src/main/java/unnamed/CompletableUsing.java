/*
 * Ties a resource's lifetime to a Completable. Each subscription obtains a fresh resource, builds
 * the inner source from it, and releases it once when the source ends or the subscriber disposes.
 * The eager flag decides whether release happens before or after the downstream terminal signal.
 * It also decides whether a release failure is merged into the error seen downstream or routed to
 * the global handler. UsingObserver holds the resource in its own atomic slot, so whichever of the
 * terminal and dispose paths runs first is the only one that releases it.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class CompletableUsing<R> extends Completable {

    public final Supplier<R> resourceSupplier;

    public final Function<? super R, ? extends CompletableSource> completableFunction;

    public final Consumer<? super R> disposer;

    public final boolean eager;

    public CompletableUsing(Supplier<R> resourceSupplier,
                            Function<? super R, ? extends CompletableSource> completableFunction,
                            Consumer<? super R> disposer,
                            boolean eager) {
        this.resourceSupplier = resourceSupplier;
        this.completableFunction = completableFunction;
        this.disposer = disposer;
        this.eager = eager;
    }

    @Override
    public void subscribeActual(CompletableObserver s) {
        R resource;
        try {
            // If the supplier throws, no resource exists, so only the error is delivered and the
            // disposer is not called.
            resource = resourceSupplier.get();
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            EmptyDisposable.error(ex, s);
            return;
        }

        CompletableSource cs;
        try {
            cs = Objects.requireNonNull(completableFunction.apply(resource), "The completableFunction returned a null CompletableSource");
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // Eager mode releases the resource before signalling. If release also throws, both
            // failures reach the subscriber together as a CompositeException, and the original
            // error is not sent on its own.
            if (eager) {
                try {
                    disposer.accept(resource);
                } catch (Throwable ex2) {
                    Exceptions.throwIfFatal(ex2);
                    EmptyDisposable.error(new CompositeException(ex, ex2), s);
                    return;
                }
            }
            EmptyDisposable.error(ex, s);
            // Lazy mode signals the original error first and then releases. A release failure here
            // can no longer reach the subscriber, so it goes to the global error handler.
            if (!eager) {
                try {
                    disposer.accept(resource);
                } catch (Throwable ex2) {
                    Exceptions.throwIfFatal(ex2);
                    RxJavaPlugins.onError(ex2);
                }
            }
            return;
        }

        cs.subscribe(new UsingObserver<R>(s, resource, disposer, eager));
    }

    /**
     * Extends AtomicReference so that the slot itself holds the resource. Storing the observer
     * into its own slot marks the resource as already released.
     */
    public static final class UsingObserver<R> extends AtomicReference<Object> implements CompletableObserver, Disposable {

        public static final long serialVersionUID = -674404550052917487L;

        public final CompletableObserver actual;

        public final Consumer<? super R> disposer;

        public final boolean eager;

        public Disposable upstream;

        public UsingObserver(CompletableObserver actual, R resource, Consumer<? super R> disposer, boolean eager) {
            super(resource);
            this.actual = actual;
            this.disposer = disposer;
            this.eager = eager;
        }

        @Override
        public void dispose() {
            // Eager disposal frees the resource before cancelling upstream, while lazy disposal
            // cancels first. In both orders disposeResource releases at most once.
            if (eager) {
                disposeResource();
                upstream.dispose();
                upstream = DisposableHelper.DISPOSED;
            } else {
                upstream.dispose();
                upstream = DisposableHelper.DISPOSED;
                disposeResource();
            }
        }

        @SuppressWarnings("unchecked")
        public void disposeResource() {
            // getAndSet swaps in the sentinel atomically. When dispose and a terminal event
            // overlap, only the caller that sees the real resource invokes the disposer.
            Object resource = getAndSet(this);
            if (resource != this) {
                try {
                    disposer.accept((R) resource);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                actual.onSubscribe(this);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onError(Throwable e) {
            // Upstream is marked disposed before any signal, so isDisposed reports true from here
            // on.
            upstream = DisposableHelper.DISPOSED;

            if (eager) {
                Object resource = getAndSet(this);
                // The resource was already released by dispose, so the error is dropped rather
                // than forwarded.
                if (resource == this) {
                    return;
                }
                try {
                    disposer.accept((R) resource);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    e = new CompositeException(e, ex);
                }
            }

            actual.onError(e);

            if (!eager) {
                disposeResource();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onComplete() {
            upstream = DisposableHelper.DISPOSED;

            if (eager) {
                Object resource = getAndSet(this);
                if (resource == this) {
                    return;
                }
                try {
                    disposer.accept((R) resource);
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    // A release failure turns the completion into an error, and onComplete is not
                    // sent.
                    actual.onError(ex);
                    return;
                }
            }

            actual.onComplete();

            if (!eager) {
                disposeResource();
            }
        }
    }
}
