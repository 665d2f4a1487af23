/*
 * Runs the onTerminate action just before passing any terminal signal from the source on to the
 * downstream observer. Each subscriber is wrapped in DoOnTerminateObserver, and onSubscribe passes
 * straight through.
 */
package unnamed;

import io.reactivex.rxjava3.exceptions.CompositeException;

public final class ObservableDoOnTerminate<T> extends l9b<T> {
    public final ccb<T> source;
    public final z7 onTerminate;

    public ObservableDoOnTerminate(ccb<T> source, z7 onTerminate) {
        this.source = source;
        this.onTerminate = onTerminate;
    }

    @Override
    public void V1(vbb<? super T> observer) {
        this.source.b(new DoOnTerminateObserver(observer));
    }

    public final class DoOnTerminateObserver implements vbb<T> {
        public final vbb<? super T> downstream;

        public DoOnTerminateObserver(vbb<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(e85 d) {
            this.downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T t) {
            // The action runs before onSuccess. If it throws, the observer gets that error instead
            // and never sees the value.
            try {
                ObservableDoOnTerminate.this.onTerminate.run();
            } catch (Throwable ex) {
                sy5.b(ex);
                this.downstream.onError(ex);
                return;
            }
            this.downstream.onSuccess(t);
        }

        @Override
        public void onError(Throwable e) {
            try {
                ObservableDoOnTerminate.this.onTerminate.run();
            } catch (Throwable ex) {
                sy5.b(ex);
                // The original error and the action's failure are kept together in a
                // CompositeException, so neither is lost.
                e = new CompositeException(e, ex);
            }
            this.downstream.onError(e);
        }

        @Override
        public void onComplete() {
            // Same order as onSuccess: a failing action turns completion into onError.
            try {
                ObservableDoOnTerminate.this.onTerminate.run();
            } catch (Throwable ex) {
                sy5.b(ex);
                this.downstream.onError(ex);
                return;
            }
            this.downstream.onComplete();
        }
    }
}
