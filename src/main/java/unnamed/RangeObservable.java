/*
 * Emits count consecutive Long values starting at start, to one observer per subscription.
 * RangeDisposable holds both the cursor and the disposed flag in its int state. It either pushes
 * values in run or, once synchronous fusion is granted, lets the observer pull them through poll.
 */
package unnamed;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.internal.observers.BasicIntQueueDisposable;
import org.jetbrains.annotations.Nullable;

public final class RangeObservable extends Observable<Long> {
    public final long count;
    public final long start;

    public RangeObservable(long start, long count) {
        this.start = start;
        this.count = count;
    }

    @Override
    public void subscribeActual(Observer<? super Long> observer) {
        // The end is exclusive. For example, start 5 with count 3 gives end 8 and emits 5, 6 and
        // 7.
        RangeDisposable rangeDisposable = new RangeDisposable(observer, this.start, this.start + this.count);
        observer.onSubscribe(rangeDisposable);
        // run comes after onSubscribe so that the observer can request fusion first, in which case
        // run emits nothing.
        rangeDisposable.run();
    }

    public static final class RangeDisposable extends BasicIntQueueDisposable<Long> {
        public static final long serialVersionUID = 396518478098735504L;

        public final Observer<? super Long> downstream;
        public final long end;
        public boolean fastPath;
        public long index;

        public RangeDisposable(Observer<? super Long> downstream, long index, long end) {
            this.downstream = downstream;
            this.index = index;
            this.end = end;
        }

        @Override
        @Nullable
        public Long poll() {
            long current = this.index;
            if (current != this.end) {
                this.index = 1 + current;
                return Long.valueOf(current);
            }
            // Reaching the end sets the state to 1, which also makes isDisposed report true.
            lazySet(1);
            return null;
        }

        @Override
        public void clear() {
            this.index = this.end;
            lazySet(1);
        }

        @Override
        public void dispose() {
            set(1);
        }

        @Override
        public boolean isDisposed() {
            return get() != 0;
        }

        @Override
        public boolean isEmpty() {
            return this.index == this.end;
        }

        @Override
        public int requestFusion(int mode) {
            // Only a mode with bit 1 set is accepted. Any other mode gets 0, and values are then
            // pushed.
            if ((mode & 1) == 0) {
                return 0;
            }
            this.fastPath = true;
            return 1;
        }

        public void run() {
            if (!this.fastPath) {
                Observer<? super Long> observer = this.downstream;
                long end = this.end;
                // The state is checked before each value, so disposing stops emission within one
                // step.
                for (long current = this.index; current != end && get() == 0; current++) {
                    observer.onNext(Long.valueOf(current));
                }
                // onComplete is skipped when the observer disposed during emission.
                if (get() == 0) {
                    lazySet(1);
                    observer.onComplete();
                }
            }
        }
    }
}
