/*
 * Pairs each left item with the right items whose lifetimes overlap it. Each left item gets a
 * UnicastSubject that receives every right item alive while that left item is open, and
 * resultSelector turns the left item and its subject into one output. JoinSourceObserver instances
 * watch the two sources and JoinEndObserver instances watch each item's duration source. All of
 * them report through JoinSupport into JoinSubscription, which queues tagged events and handles
 * them one at a time in drain. The maps and index counters are changed only from that loop, and
 * errors gather in one shared reference so the first failure ends everything.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.operators.SpscLinkedArrayQueue;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.subjects.UnicastSubject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class ObservableJoin<TLeft, TRight, TLeftEnd, TRightEnd, R> extends AbstractObservable<TLeft, R> {

  public final ObservableSource<? extends TRight> rightSource;

  public final ThrowingFunction<? super TLeft, ? extends ObservableSource<TLeftEnd>> leftEnd;

  public final ThrowingFunction<? super TRight, ? extends ObservableSource<TRightEnd>> rightEnd;

  public final BiFunction<? super TLeft, ? super Observable<TRight>, ? extends R> resultSelector;

  public ObservableJoin(
      ObservableSource<TLeft> source,
      ObservableSource<? extends TRight> other,
      ThrowingFunction<? super TLeft, ? extends ObservableSource<TLeftEnd>> leftEnd,
      ThrowingFunction<? super TRight, ? extends ObservableSource<TRightEnd>> rightEnd,
      BiFunction<? super TLeft, ? super Observable<TRight>, ? extends R> resultSelector) {
    super(source);
    this.rightSource = other;
    this.leftEnd = leftEnd;
    this.rightEnd = rightEnd;
    this.resultSelector = resultSelector;
  }

  @Override
  public void subscribeActual(Observer<? super R> observer) {

    JoinSubscription<TLeft, TRight, TLeftEnd, TRightEnd, R> parent =
        new JoinSubscription<>(observer, leftEnd, rightEnd, resultSelector);

    // The downstream gets the parent before either source is subscribed, so it can dispose before
    // any item arrives.
    observer.onSubscribe(parent);

    JoinSourceObserver left = new JoinSourceObserver(parent, true);
    // Both source observers sit in the composite, so cancelAll or dispose also cancels the
    // sources.
    parent.disposables.add(left);

    JoinSourceObserver right = new JoinSourceObserver(parent, false);
    parent.disposables.add(right);

    source.subscribe(left);
    rightSource.subscribe(right);
  }

  public static final class JoinSubscription<TLeft, TRight, TLeftEnd, TRightEnd, R>
      extends AtomicInteger
      implements Disposable, JoinSupport {
    /**
     * Doubles as the drain work counter: only a caller that moves it from 0 runs the loop.
     */
    public static final long serialVersionUID = -6071216598687999801L;

    public final Observer<? super R> downstream;

    /**
     * Holds the two source observers and every end observer that is still live.
     */
    public final CompositeDisposable disposables;

    /**
     * Each event takes two slots: an Integer tag followed by its payload, written with the
     * two-argument offer and read with two polls.
     */
    public final SpscLinkedArrayQueue<Object> queue;

    /**
     * Open windows keyed by left index; insertion order is kept, so windows are fed and completed
     * in the order their left items arrived.
     */
    public final Map<Integer, UnicastSubject<TRight>> leftValues;

    /**
     * Right items that are still alive, keyed by right index, replayed into each new window.
     */
    public final Map<Integer, TRight> rightValues;

    public final AtomicReference<Throwable> errors;

    public final ThrowingFunction<? super TLeft, ? extends ObservableSource<TLeftEnd>> leftEnd;

    public final ThrowingFunction<? super TRight, ? extends ObservableSource<TRightEnd>> rightEnd;

    public final BiFunction<? super TLeft, ? super Observable<TRight>, ? extends R> resultSelector;

    /**
     * Counts sources that have not yet terminated, starting at 2; completion needs this at 0 and
     * an empty queue.
     */
    public final AtomicInteger active;

    /**
     * drain compares tags with ==, which matches because the same constant objects are offered and
     * polled.
     */
    public static final Integer LEFT_VALUE = 1;

    public static final Integer RIGHT_VALUE = 2;

    public static final Integer LEFT_CLOSE = 3;

    public static final Integer RIGHT_CLOSE = 4;

    /**
     * Next key for a left or right item; these advance only inside drain.
     */
    public int leftIndex;

    public int rightIndex;

    public JoinSubscription(Observer<? super R> actual,
        ThrowingFunction<? super TLeft, ? extends ObservableSource<TLeftEnd>> leftEnd,
        ThrowingFunction<? super TRight, ? extends ObservableSource<TRightEnd>> rightEnd,
        BiFunction<? super TLeft, ? super Observable<TRight>, ? extends R> resultSelector) {
      this.downstream = actual;
      this.disposables = new CompositeDisposable();
      this.queue = new SpscLinkedArrayQueue<>(Observable.bufferSize());
      this.leftValues = new LinkedHashMap<>();
      this.rightValues = new LinkedHashMap<>();
      this.errors = new AtomicReference<>();
      this.leftEnd = leftEnd;
      this.rightEnd = rightEnd;
      this.resultSelector = resultSelector;
      this.active = new AtomicInteger(2);
    }

    @Override
    public void dispose() {
      if (!cancelled) {
        cancelled = true;

        cancelAll();

        // If no drain is running, the queue is cleared here; otherwise the running loop sees
        // cancelled and clears it. The counter stays raised, so later drain calls exit at once.
        if (getAndIncrement() == 0) {
          queue.clear();
        }
      }
    }

    public void cancelAll() {
      disposables.dispose();
    }

    @Override
    public boolean isDisposed() {
      return cancelled;
    }

    public volatile boolean cancelled;

    public void drain() {
      if (getAndIncrement() != 0) {
        return;
      }

      SpscLinkedArrayQueue<Object> q = queue;
      Observer<? super R> a = downstream;

      int missed = 1;

      for (;;) {

        if (cancelled) {
          q.clear();
          return;
        }

        var ex = errors.get();
        if (ex != null) {
          q.clear();

          cancelAll();

          errorAll(a);

          return;
        }

        // active is read before polling, so when d is true an empty queue means no source can add
        // more.
        boolean d = active.get() == 0;

        Integer mode = (Integer)q.poll();
        boolean empty = mode == null;

        // Completion ends every open window, drops the stored items and disposes any end observers
        // still live.
        if (d && empty) {
          for (var value : leftValues.values()) {
            value.onComplete();
          }
          leftValues.clear();
          rightValues.clear();

          disposables.dispose();

          a.onComplete();
          return;
        }

        if (empty) {
          // Subtracts the signals this pass covered. For example, a count of 3 minus 1 leaves 2,
          // so the loop runs again; the next empty pass subtracts 2, reaches 0 and exits.
          missed = addAndGet(-missed);
          if (missed == 0) {
            break;
          }
        } else {
          Object val = q.poll();

          if (mode == LEFT_VALUE) {
            @SuppressWarnings("unchecked")
            TLeft left = (TLeft)val;

            // The window is registered before its end source is subscribed, so a close event for
            // this index always finds it.
            UnicastSubject<TRight> dp = UnicastSubject.create();
            int idx = leftIndex++;
            leftValues.put(idx, dp);

            ObservableSource<TLeftEnd> p;

            try {
              p = Objects.requireNonNull(leftEnd.apply(left), "The leftEnd returned a null ObservableSource");
            } catch (Throwable exc) {
              fail(exc, a, q);
              return;
            }

            JoinEndObserver le = new JoinEndObserver(this, true, idx);
            disposables.add(le);

            // Subscribing can run the end source at once; an error it reports is caught by the
            // check just after.
            p.subscribe(le);
            ex = errors.get();
            if (ex != null) {
              q.clear();

              cancelAll();

              errorAll(a);

              return;
            }
            R w;

            try {
              w = Objects.requireNonNull(resultSelector.apply(left, dp), "The resultSelector returned a null value");
            } catch (Throwable exc) {
              fail(exc, a, q);
              return;
            }

            // The result is emitted before the stored rights are pushed; UnicastSubject buffers
            // them until its single observer subscribes.
            a.onNext(w);

            // For example, with rights r0 and r1 alive, a new window gets r0 and r1 now, and later
            // rights as they arrive.
            for (var value : rightValues.values()) {
              dp.onNext(value);
            }
            continue;
          }
          if (mode == RIGHT_VALUE) {
            @SuppressWarnings("unchecked")
            TRight right = (TRight)val;

            int idx = rightIndex++;
            // The right item stays in rightValues until its own end source fires, so lefts that
            // open meanwhile receive it.
            rightValues.put(idx, right);

            ObservableSource<TRightEnd> p;

            try {
              p = Objects.requireNonNull(rightEnd.apply(right), "The rightEnd returned a null ObservableSource");
            } catch (Throwable exc) {
              fail(exc, a, q);
              return;
            }

            JoinEndObserver re = new JoinEndObserver(this, false, idx);
            disposables.add(re);

            p.subscribe(re);
            ex = errors.get();
            if (ex != null) {
              q.clear();

              cancelAll();

              errorAll(a);

              return;
            }
            // Every open window receives the new right item.
            for (var dp : leftValues.values()) {
              dp.onNext(right);
            }
            continue;
          }
          if (mode == LEFT_CLOSE) {
            JoinEndObserver end = (JoinEndObserver)val;

            // remove can return null when the index is already gone, which the null check allows
            // for.
            UnicastSubject<TRight> dp = leftValues.remove(end.index);
            disposables.remove(end);
            if (dp != null) {
              dp.onComplete();
            }
            continue;
          }

          // Only RIGHT_CLOSE reaches here; the right item is dropped for future lefts, while
          // windows keep what they already received.
          JoinEndObserver end = (JoinEndObserver)val;
          rightValues.remove(end.index);
          disposables.remove(end);
        }
      }
    }

    public void errorAll(Observer<?> a) {
      // terminate swaps in a terminal marker and returns the collected error, so later
      // addThrowable calls fail and go to RxJavaPlugins.
      var ex = ExceptionHelper.terminate(errors);

      for (var dp : leftValues.values()) {
        dp.onError(ex);
      }
      leftValues.clear();
      rightValues.clear();

      a.onError(ex);
    }

    public void fail(Throwable exc, Observer<?> a, SpscLinkedArrayQueue<?> q) {
      // Fatal errors are rethrown; other failures are recorded, then everything is cancelled and
      // the windows and downstream get the error.
      Exceptions.throwIfFatal(exc);
      ExceptionHelper.addThrowable(errors, exc);
      q.clear();
      cancelAll();
      errorAll(a);
    }

    @Override
    public void onSourceError(Throwable exc) {
      // A source error also lowers active, while the drain's error check ends the join first.
      if (ExceptionHelper.addThrowable(errors, exc)) {
        active.decrementAndGet();
        drain();
      } else {
        RxJavaPlugins.onError(exc);
      }
    }

    @Override
    public void onEndError(Throwable exc) {
      // An end error leaves active unchanged, since it does not end a source.
      if (ExceptionHelper.addThrowable(errors, exc)) {
        drain();
      } else {
        RxJavaPlugins.onError(exc);
      }
    }

    @Override
    public void onSourceValue(boolean isLeft, Object o) {
      // The lock keeps each tag and payload pair together in the single-producer queue when
      // sources and end observers offer from different threads.
      synchronized (this) {
        queue.offer(isLeft ? LEFT_VALUE : RIGHT_VALUE, o);
      }
      drain();
    }

    @Override
    public void onEndValue(boolean isLeft, JoinEndObserver endObserver) {
      synchronized (this) {
        queue.offer(isLeft ? LEFT_CLOSE : RIGHT_CLOSE, endObserver);
      }
      drain();
    }

    @Override
    public void onSourceComplete(JoinSourceObserver sender) {
      // delete takes the finished source out of the composite without disposing it.
      disposables.delete(sender);
      active.decrementAndGet();
      drain();
    }
  }

  /**
   * Callbacks through which both observer types report to JoinSubscription without needing its
   * type parameters.
   */
  public interface JoinSupport {

    void onSourceError(Throwable ex);

    void onEndError(Throwable ex);

    void onSourceValue(boolean left, Object o);

    void onEndValue(boolean left, JoinEndObserver index);

    void onSourceComplete(JoinSourceObserver sender);
  }

  /**
   * Forwards one source's signals to the parent, tagged left or right, and holds its own upstream
   * Disposable, set only once.
   */
  public static final class JoinSourceObserver
      extends AtomicReference<Disposable>
      implements Observer<Object>, Disposable {
    public static final long serialVersionUID = 1883890389173668373L;

    public final JoinSupport parent;

    public final boolean isLeft;

    public JoinSourceObserver(JoinSupport parent, boolean isLeft) {
      this.parent = parent;
      this.isLeft = isLeft;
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
    public void onSubscribe(Disposable s) {
      DisposableHelper.setOnce(this, s);
    }

    @Override
    public void onNext(Object value) {
      parent.onSourceValue(isLeft, value);
    }

    @Override
    public void onError(Throwable e) {
      parent.onSourceError(e);
    }

    @Override
    public void onComplete() {
      parent.onSourceComplete(this);
    }
  }

  /**
   * Watches one item's duration source; either an item or completion from it closes that item's
   * window or right entry.
   */
  public static final class JoinEndObserver extends AtomicReference<Disposable>
      implements Observer<Object>, Disposable {
    public static final long serialVersionUID = 1883890389173668373L;

    public final JoinSupport parent;

    public final boolean isLeft;

    /**
     * Key of the item in leftValues or rightValues that this observer closes.
     */
    public final int index;

    public JoinEndObserver(JoinSupport parent, boolean isLeft, int index) {
      this.parent = parent;
      this.isLeft = isLeft;
      this.index = index;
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
    public void onSubscribe(Disposable s) {
      DisposableHelper.setOnce(this, s);
    }

    @Override
    public void onNext(Object value) {
      // dispose returns true only for the call that disposed it, so repeated items close the entry
      // once.
      if (DisposableHelper.dispose(this)) {
        parent.onEndValue(isLeft, this);
      }
    }

    @Override
    public void onError(Throwable e) {
      parent.onEndError(e);
    }

    @Override
    public void onComplete() {
      parent.onEndValue(isLeft, this);
    }
  }
}
