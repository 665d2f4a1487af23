/*
 * Adapts a completable source so that cancelling from downstream runs on a scheduler.
 * subscribeInternal wraps each downstream observer in a DisposeOnSchedulerObserver and subscribes
 * that wrapper to the source. The wrapper hands itself to downstream as the disposal handle, so a
 * downstream dispose() only sets a flag and queues run(), and run() disposes the upstream on the
 * scheduler's thread. Terminal events pass straight through until the flag is set.
 */
package unnamed;

// Forwards completion events and, once disposed, disposes the upstream on the given scheduler.
public final class DisposeOnSchedulerCompletable extends BaseCompletable
{
    public final CompletableSubscribable source;
    public final TaskScheduler scheduler;
    
    public DisposeOnSchedulerCompletable(final CompletableSubscribable source, final TaskScheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }
    
    @Override
    public void subscribeInternal(final CompletionObserver completionObserver) {
        this.source.subscribe(new DisposeOnSchedulerObserver(completionObserver, this.scheduler));
    }
    
    public static final class DisposeOnSchedulerObserver implements CompletionObserver, DisposableHandle, Runnable
    {
        public final CompletionObserver downstream;
        public final TaskScheduler scheduler;
        public DisposableHandle upstream;
        /**
         * Volatile because dispose() and event delivery can happen on different threads, and
         * onError and onComplete must see the new value.
         */
        public volatile boolean disposed;
        
        public DisposeOnSchedulerObserver(final CompletionObserver downstream, final TaskScheduler scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
        }
        
        @Override
        public void dispose() {
            this.disposed = true;
            this.scheduler.scheduleDirect((Runnable)this);
        }
        
        @Override
        public boolean isDisposed() {
            return this.disposed;
        }
        
        @Override
        public void onSubscribe(final DisposableHandle upstream) {
            if (DisposalHelper.validate(this.upstream, upstream)) {
                this.upstream = upstream;
                this.downstream.onSubscribe((DisposableHandle)this);
            }
        }
        
        @Override
        public void onError(final Throwable t) {
            // After disposal the downstream no longer takes events, so the error goes to the
            // global handler instead of being dropped.
            if (this.disposed) {
                GlobalErrorHandler.onError(t);
            }
            else {
                this.downstream.onError(t);
            }
        }
        
        @Override
        public void onComplete() {
            if (this.disposed) {
                return;
            }
            this.downstream.onComplete();
        }
        
        @Override
        public void run() {
            this.upstream.dispose();
            this.upstream = DisposalHelper.DISPOSED;
        }
    }
}
