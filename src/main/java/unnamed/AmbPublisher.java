/*
 * Subscribes to the SingleSources one at a time, in array order, and passes each success value
 * downstream under backpressure. The next source is subscribed only after the current one succeeds
 * or completes, and the publisher completes once every source has finished. An error from any
 * source goes straight downstream. AmbSubscriber serves as the downstream Subscription and as the
 * observer of every source. A work-in-progress counter serializes drain(), so the value slot,
 * index and produced are only touched by one thread at a time.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class AmbPublisher<T> extends Flowable<T> {
   public final SingleSource<? extends T>[] sources;

   public AmbPublisher(SingleSource<? extends T>[] sources) {
      this.sources = sources;
   }

   @Override
   public void subscribeActual(Subscriber<? super T> s) {
      AmbSubscriber<T> parent = new AmbSubscriber<>(s, sources);
      // onSubscribe comes before the first drain so the Subscription is in place before any
      // onNext; that first drain subscribes source 0 even with no request yet.
      s.onSubscribe(parent);
      parent.drain();
   }

   public static final class AmbSubscriber<T> extends AtomicInteger implements SingleObserver2<T>, Subscription {

      public static final long SERIAL_VERSION = 3520831347801429610L;

      public final Subscriber<? super T> downstream;

      public final CompositeDisposable disposables;

      public final SingleSource<? extends T>[] sources;

      public final AtomicLong requested;

      /**
       * Index of the next source to subscribe; once it equals sources.length, the next drain that
       * reaches it completes downstream.
       */
      public int index;

      /**
       * Holds a pending success value, the COMPLETE marker meaning "subscribe the next source", or
       * null while a source is still running. It starts as COMPLETE so the first drain subscribes
       * source 0.
       */
      public final AtomicReference<Object> value;

      /**
       * Items emitted so far, compared with requested to decide whether a held value may go out.
       */
      public long produced;

      /**
       * Constructs the subscriber for the given sources.
       *
       * @param actual  the actual Subscriber to emit events to
       * @param sources the array of source SingleSources
       */
      public AmbSubscriber(Subscriber<? super T> actual, SingleSource<? extends T>[] sources) {
         this.downstream = actual;
         this.sources = sources;

         this.requested = new AtomicLong();
         this.disposables = new CompositeDisposable();
         this.value = new AtomicReference<>(NotificationLite.COMPLETE);
      }

      @Override
      public void onSubscribe(Disposable d) {
         // Keeps the current source's Disposable in disposables so cancel() can dispose it.
         disposables.replace(d);
      }

      @Override
      public void onSuccess(T t) {
         value.lazySet(t);
         drain();
      }

      @Override
      public void onError(Throwable e) {
         downstream.onError(e);
      }

      @Override
      public void request(long n) {
         if (SubscriptionHelper.validate(n)) {
            BackpressureHelper.add(requested, n);
            drain();
         }
      }

      @Override
      public void cancel() {
         disposables.dispose();
      }

      @SuppressWarnings("unchecked")
      public void drain() {
         // Only the caller that moves the counter from 0 runs the loop. Concurrent calls just
         // increment it, and the loop repeats until decrementAndGet reaches 0.
         if (getAndIncrement() == 0) {
            AtomicReference<Object> value = this.value;
            Subscriber<? super T> d = downstream;
            Disposable disposables = this.disposables;
            do {
               if (disposables.isDisposed()) {
                  value.lazySet(null);
                  return;
               }

               Object o = value.get();
               if (o != null) {
                  if (o != NotificationLite.COMPLETE) {
                     long p = produced;
                     // Trace with sources A and B and request(1): A succeeds with x, produced 0 !=
                     // 1, so x is emitted and B is subscribed. B then succeeds with y, produced 1
                     // == 1, so y stays held until a later request re-runs drain.
                     if (p != requested.get()) {
                        produced = p + 1;
                        value.lazySet(null);
                        d.onNext((T) o);
                     } else {
                        // In a do-while, continue jumps to the decrementAndGet check, so the value
                        // is left in place and the loop exits unless more work was signalled.
                        continue;
                     }
                  } else {
                     value.lazySet(null);
                  }

                  if (!disposables.isDisposed()) {
                     int i = index;
                     SingleSource<? extends T>[] sources = this.sources;

                     // Every source has finished, so the stream completes and the loop is left at
                     // once.
                     if (i == sources.length) {
                        d.onComplete();
                        break;
                     }

                     index = i + 1;

                     sources[i].subscribe(this);
                  }
               }
            } while (decrementAndGet() != 0);
         }
      }

      @Override
      public void onComplete() {
         value.lazySet(NotificationLite.COMPLETE);
         drain();
      }
   }
}
