/*
 * A Completable that, when its source fails, asks a mapper for a fallback source and subscribes
 * the same observer to it, so downstream sees the fallback's outcome instead of the first error.
 * The observer is also the Disposable handed downstream and holds the active upstream's
 * Disposable, so disposing downstream cancels whichever source is running. Only the first error is
 * mapped; a fallback error goes straight downstream.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class CompletableResumeNext extends Completable {
    public final ThrowingFunction<? super Throwable, ? extends CompletableSource> errorMapper;
    public final CompletableSource source;

    public CompletableResumeNext(CompletableSource completableSource, ThrowingFunction<? super Throwable, ? extends CompletableSource> function) {
        this.source = completableSource;
        this.errorMapper = function;
    }

    @Override
    public void subscribeActual(final CompletableObserver observer) {
        ResumeNextObserver resumeNextObserver = new ResumeNextObserver(observer, this.errorMapper);
        // Downstream receives its Disposable before the source is subscribed, so it can dispose
        // before any upstream event arrives.
        observer.onSubscribe(resumeNextObserver);
        this.source.subscribe(resumeNextObserver);
    }

    public static final class ResumeNextObserver extends AtomicReference<Disposable> implements CompletableObserver, Disposable {
        public static final long serialVersionUID = 5018523762564524046L;
        /**
         * Set on the first error; a later error, such as one from the fallback, is passed
         * downstream instead of being mapped again, which prevents endless resubscription.
         */
        public boolean done;
        public final CompletableObserver downstream;
        public final ThrowingFunction<? super Throwable, ? extends CompletableSource> mapper;

        public ResumeNextObserver(CompletableObserver observer, ThrowingFunction<? super Throwable, ? extends CompletableSource> function) {
            this.downstream = observer;
            this.mapper = function;
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public void onError(Throwable error) {
            if (this.done) {
                this.downstream.onError(error);
                return;
            }
            this.done = true;
            CompletableSource next;
            try {
                next = Objects.requireNonNull(this.mapper.apply(error), "The errorMapper returned a null CompletableSource");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                this.downstream.onError(new CompositeException(error, ex));
                return;
            }
            next.subscribe(this);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // DisposableHelper.set disposes the previously held Disposable when the fallback
            // subscribes, and disposes the new one at once if this observer was already disposed.
            DisposableHelper.set(this, disposable);
        }
    }
}
