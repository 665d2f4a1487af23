/*
 * Runs the source Completable while a scheduled timer counts down. The AtomicBoolean once decides
 * which of them terminates downstream. If the source terminates first, the shared
 * CompositeDisposable is disposed, cancelling the timer, and the signal is forwarded. If the timer
 * fires first, it cancels the source and either signals a TimeoutException or switches to the
 * fallback. The same set is given to downstream, so disposing it cancels the timer, the source and
 * any fallback.
 */
package unnamed;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TimeoutObservable2 extends Completable {

  public final CompletableSource source;

  public final long timeout;

  public final TimeUnit unit;

  public final Scheduler scheduler;

  public final CompletableSource fallback;

  public TimeoutObservable2(CompletableSource source, long timeout, TimeUnit unit,
      Scheduler scheduler, CompletableSource fallback) {
    this.source = source;
    this.timeout = timeout;
    this.unit = unit;
    this.scheduler = scheduler;
    this.fallback = fallback;
  }

  @Override
  public void subscribeActual(final CompletableObserver observer) {

    CompositeDisposable set = new CompositeDisposable();
    // Downstream receives the set before anything is scheduled or subscribed, so it can dispose
    // before the source starts.
    observer.onSubscribe(set);

    final AtomicBoolean once = new AtomicBoolean();

    Disposable d = scheduler.scheduleDirect(new TimeoutTask(once, set, observer), timeout, unit);

    // The timer joins the set, so a source that terminates first cancels it.
    set.add(d);

    source.subscribe(new TimeoutObserver(set, once, observer));
  }

  public static final class TimeoutObserver implements CompletableObserver {
    public final CompositeDisposable set;
    public final AtomicBoolean once;
    public final CompletableObserver downstreamObserver;

    public TimeoutObserver(CompositeDisposable set, AtomicBoolean once,
        CompletableObserver observer) {
      this.set = set;
      this.once = once;
      this.downstreamObserver = observer;
    }

    @Override
    public void onSubscribe(Disposable d) {
      set.add(d);
    }

    @Override
    public void onError(Throwable error) {
      if (once.compareAndSet(false, true)) {
        set.dispose();
        downstreamObserver.onError(error);
      } else {
        // An error arriving after the timeout has won goes to RxJavaPlugins; a late completion is
        // simply dropped.
        RxJavaPlugins.onError(error);
      }
    }

    @Override
    public void onComplete() {
      if (once.compareAndSet(false, true)) {
        set.dispose();
        downstreamObserver.onComplete();
      }
    }
  }

  /**
   * Inner, not static, so it can read fallback, timeout and unit from the enclosing operator.
   */
  public final class TimeoutTask implements Runnable {
    public final AtomicBoolean once;
    public final CompositeDisposable set;
    public final CompletableObserver downstreamObserver;

    public TimeoutTask(AtomicBoolean once, CompositeDisposable set,
        CompletableObserver downstreamObserver) {
      this.once = once;
      this.set = set;
      this.downstreamObserver = downstreamObserver;
    }

    @Override
    public void run() {
      if (once.compareAndSet(false, true)) {
        // clear() disposes the timer and source but leaves the set open. dispose() would make the
        // set dispose the fallback's Disposable as soon as it is added.
        set.clear();
        if (fallback == null) {
          downstreamObserver.onError(new TimeoutException(ExceptionHelper.timeoutMessage(timeout, unit)));
        } else {
          fallback.subscribe(new FallbackObserver());
        }
      }
    }

    /**
     * Created only after the timer has won once, so it forwards without checking once again.
     */
    public final class FallbackObserver implements CompletableObserver {

      @Override
      public void onSubscribe(Disposable d) {
        set.add(d);
      }

      @Override
      public void onError(Throwable error) {
        set.dispose();
        downstreamObserver.onError(error);
      }

      @Override
      public void onComplete() {
        set.dispose();
        downstreamObserver.onComplete();
      }
    }
  }
}
