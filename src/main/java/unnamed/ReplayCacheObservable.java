package unnamed;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to its source once, on the first observer, caches every event in a linked
 * chain of array buffers and replays them to each observer.
 *
 * @param <T> the value type
 */
public final class ReplayCacheObservable<T> extends AbstractObservable<T, T> implements Observer<T> {

  /**
   * A fixed-size chunk of cached values. The next chunk is linked only after this one is full.
   */
  public static final class Node<T> {

    public final T[] values;

    /** The next node in the chain, set once this one is full. */
    public volatile Node<T> next;

    public Node(int size) {
      this.values = (T[])(new Object[size]);
    }
  }

  /** The capacity hint of how many items one replay chunk should have. */
  public final int bufferSize;

  /** Indicates an empty array of inner subscriptions. */
  public static final InnerSubscriber[] EMPTY = new InnerSubscriber[0];

  /** Indicates a terminated cache. */
  public static final InnerSubscriber[] TERMINATED = new InnerSubscriber[0];


  /** Tracks the subscribed Subscribers. */
  public final AtomicReference<InnerSubscriber[]> subscribers;

  /** Set to true once the source has been subscribed to. */
  public final AtomicBoolean connected;

  /** The first node of the linked array buffers. */
  public final Node<T> head;

  /** The current tail of the linked array buffers. */
  public Node<T> tail;

  /** The offset in the tail node where to write the next item. */
  public int tailOffset;

  /** The total number of items received. */
  public volatile long index;

  /** The terminal error, if any. */
  public Throwable error;

  /** Set once a terminal event has been received. */
  public volatile boolean done;

  public ReplayCacheObservable(ObservableSource<T> source, int bufferSize) {
    super(source);
    this.bufferSize = bufferSize;
    this.connected = new AtomicBoolean();
    // bufferSize must be at least 1. With 0, onNext would create a zero-length node and then write
    // to index 0.
    Node<T> n = new Node<T>(bufferSize);
    this.head = n;
    this.tail = n;
    this.subscribers = new AtomicReference<InnerSubscriber[]>(EMPTY);
  }



  @Override
  public void subscribeActual(Observer<? super T> s) {
    InnerSubscriber<T> consumer = new InnerSubscriber<T>(s, this);
    s.onSubscribe(consumer);
    // The consumer is added before the source is connected, so the first observer receives values
    // through onNext. Later observers catch up through replay.
    add(consumer);

    // The plain get() skips the CAS once the source is connected. Only the thread that wins the
    // CAS subscribes to the source.
    if (!connected.get() && connected.compareAndSet(false, true)) {
      source.subscribe(this);
    } else {
      replay(consumer);
    }
  }

  public long cachedEventCount() {
    return index;
  }

  public boolean hasSubscribers() {
    return subscribers.get().length != 0;
  }

  public boolean isConnected() {
    return connected.get();
  }

  /**
   * Atomically adds the consumer to the subscribers set copy-on-write style
   * if this cache hasn't been terminated yet.
   * @param consumer the Consumer to add
   */
  public void add(InnerSubscriber<T> consumer) {
    for (;;) {
      InnerSubscriber[] a = subscribers.get();
      // After termination the consumer is not added. replay still delivers the whole cache and the
      // terminal event, because done is already set.
      if (a == TERMINATED) {
        return;
      }
      int n = a.length;

      InnerSubscriber[] b = new InnerSubscriber[n + 1];
      System.arraycopy(a, 0, b, 0, n);
      b[n] = consumer;

      if (subscribers.compareAndSet(a, b)) {
        return;
      }
    }
  }

  /**
   * Atomically removes the consumer from the subscribers set copy-on-write style
   * @param consumer the consumer to remove
   */
  public void remove(InnerSubscriber<T> consumer) {
    for (;;) {
      InnerSubscriber[] a = subscribers.get();
      int n = a.length;
      // TERMINATED also has length 0, so removal after termination returns here and never replaces
      // it with EMPTY.
      if (n == 0) {
        return;
      }

      int j = -1;
      for (int i = 0; i < n; i++) {
        if (a[i] == consumer) {
          j = i;
          break;
        }
      }

      if (j < 0) {
        return;
      }
      InnerSubscriber[] b;
      if (n == 1) {
        // The shared EMPTY array is reused instead of allocating a new empty one.
        b = EMPTY;
      } else {
        b = new InnerSubscriber[n - 1];
        System.arraycopy(a, 0, b, 0, j);
        System.arraycopy(a, j + 1, b, j, n - j - 1);
      }
      if (subscribers.compareAndSet(a, b)) {
        return;
      }
    }
  }

  @Override
  public void onSubscribe(Disposable d) {
    // nothing to do
  }

  @Override
  public void onNext(T value) {
    // tail and tailOffset are not synchronized, so this relies on the source signalling serially.
    int i = tailOffset;
    if (i == bufferSize) {
      Node<T> n = new Node<T>(i);
      n.values[0] = value;
      tailOffset = 1;
      // The full node is linked before index is incremented, so a reader that sees the new count
      // always finds node.next set.
      tail.next = n;
      tail = n;
    } else {
      tail.values[i] = value;
      tailOffset = i + 1;
    }

    // The volatile write comes after the value is stored. A reader that sees the new index
    // therefore also sees the value.
    index++;

    for (InnerSubscriber<T> consumer : subscribers.get()) {
      replay(consumer);
    }
  }

  @Override
  public void onError(Throwable e) {
    // error is written before the volatile done, so a reader that sees done also sees error.
    error = e;
    done = true;
    // Swapping in TERMINATED makes later add() calls refuse, and each current consumer gets the
    // terminal event once.
    for (InnerSubscriber<T> consumer : subscribers.getAndSet(TERMINATED)) {
      replay(consumer);
    }
  }

  @Override
  public void onComplete() {
    done = true;
    for (InnerSubscriber<T> consumer : subscribers.getAndSet(TERMINATED)) {
      replay(consumer);
    }
  }

  /**
   * Emits the cached events the consumer hasn't received yet, then the terminal event if any.
   * @param consumer the consumer to signal the events to
   */
  public void replay(InnerSubscriber<T> consumer) {
    // This is a work-in-progress counter. Only the caller that moves it from 0 drains; every other
    // call just bumps the count, and the running loop picks it up.
    if (consumer.getAndIncrement() != 0) {
      return;
    }

    final Observer<? super T> sink = consumer.downstream;
    int offset = consumer.offset;
    Node<T> node = consumer.node;

    long e = consumer.emitted;
    final int s = bufferSize;

    int missed = 1;

    for (;;) {

      if (consumer.cancelled) {
        // Dropping the node reference lets a cancelled or finished consumer stop holding the cache
        // chain.
        consumer.node = null;
        return;
      }
      final boolean d = done;

      // The consumer is up to date when its emitted count equals the total received.
      final boolean empty = index == e;

      if (d && empty) {
        consumer.node = null;
        final Throwable ex = error;
        if (ex != null) {
          sink.onError(ex);
        } else {
          sink.onComplete();
        }
        return;
      }

      if (!empty) {
        // A full node means the next value sits at the start of the following node.
        if (offset == s) {
          node = node.next;
          offset = 0;
        }
        T v = node.values[offset];
        sink.onNext(v);
        offset++;
        e++;
      } else {
        // Progress is saved before the counter is decremented, so a concurrent replay that takes
        // over resumes from here.
        consumer.emitted = e;
        consumer.offset = offset;
        consumer.node = node;
        missed = consumer.addAndGet(-missed);
        if (missed == 0) {
          break;
        }
      }
    }
  }


  public static final class InnerSubscriber<T> extends AtomicInteger implements Disposable {

    public static final long serialVersionUID = 6770240836423125754L;

    public final Observer<? super T> downstream;
    public final ReplayCacheObservable<T> parent;

    /** The node holding the next value to replay. */
    public Node<T> node;

    /** The offset of the next value within the current node. */
    public int offset;

    /** The number of values emitted to this consumer. */
    public long emitted;

    public volatile boolean cancelled;

    public InnerSubscriber(Observer<? super T> downstream, ReplayCacheObservable<T> parent) {
      this.downstream = downstream;
      this.parent = parent;
      this.node = parent.head;
    }

    @Override
    public void dispose() {
      // Setting cancelled stops the drain loop at its next check, even if remove runs later.
      if (!cancelled) {
        cancelled = true;
        parent.remove(this);
      }
    }

    @Override
    public boolean isDisposed() {
      return cancelled;
    }
  }
}
