/*
 * Runs a body over the range 0 to size on the common ForkJoinPool, or only on the calling thread
 * when the work is small or just one processor is available. threadsFor picks the worker count.
 * forEachRange and allInRange cut the range into equal chunks, submit all but the first to the
 * pool, run the first themselves and join every task. In allInRange the tasks share one
 * AtomicBoolean, so a false from any range makes the answer false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;

public final class ParallelLoops {
   public static final int PARALLEL_THRESHOLD = 2048;
   public static final int CHUNK_SIZE = 512;
   @NonNull2
   public static final ParallelLoops INSTANCE;
   @NonNull2
   public static final ForkJoinPool POOL;
   public static final int PARALLELISM;

   static {
      ParallelLoops instance = new ParallelLoops();
      INSTANCE = instance;
      ForkJoinPool commonPool = ForkJoinPool.commonPool();
      commonPool.getClass();
      POOL = commonPool;
      // Clamped to at least 1; with 1, threadsFor always returns 1 and work stays on the calling
      // thread.
      PARALLELISM = RangesKt.coerceAtLeast(Runtime.getRuntime().availableProcessors(), 1);
   }

   public static void runRange(Function2 body, int start, int end) {
      body.invoke(start, end);
   }

   // Skips the range once another range has already failed.
   public static void checkRange(AtomicBoolean stop, Function2 predicate, int start, int end) {
      if (!stop.get() && !(Boolean) predicate.invoke(start, end)) {
         stop.set(true);
      }
   }

   public final int threadsFor(int size) {
      // With 8 processors, size 5000 gives (5000 + 511) / 512 = 10 parts and min(8, 10) = 8
      // workers, while size 2047 gives 1.
      if (PARALLELISM > 1 && size >= 2048) {
         int parts = (size + 512 - 1) / 512;
         int workers = Math.min(PARALLELISM, parts);
         return RangesKt.coerceAtLeast(workers, 1);
      } else {
         return 1;
      }
   }

   public final void forEachRange(int size, @NonNull2 Function2<? super Integer, ? super Integer, Unit> body) {
      body.getClass();
      if (size > 0) {
         int workers = this.threadsFor(size);
         if (workers <= 1) {
            body.invoke(0, size);
         } else {
            // Rounds up so the chunks cover size. For example, 5000 over 8 workers gives 625: the
            // caller takes 0 to 625 and seven tasks take 625 to 1250 through 4375 to 5000.
            int chunk = (size + workers - 1) / workers;
            List<ForkJoinTask<?>> tasks = new ArrayList<>(workers - 1);

            int next = Math.min(chunk, size);
            while (next < size) {
               int start = next;
               int end = Math.min(next + chunk, size);
               ForkJoinTask<?> task = this.getPool().submit(() -> {
                  runRange(body, start, end);
               });
               tasks.add(task);
               next = end;
            }

            // The first chunk runs here only after the others are queued, so the calling thread
            // works alongside the pool.
            body.invoke(0, Math.min(chunk, size));

            // Joining every task means the method returns only after body has finished on all
            // ranges, and a task's failure is rethrown by join.
            for (int i = 0; i < tasks.size(); ++i) {
               ForkJoinTask<?> task = tasks.get(i);
               task.join();
            }

         }
      }
   }

   public final boolean allInRange(int size, int parts, @NonNull2 Function2<? super Integer, ? super Integer, Boolean> predicate) {
      predicate.getClass();
      if (size <= 0) {
         return true;
      } else {
         // The worker count comes from parts rather than size and is then capped at size. For
         // example, size 3 with parts 5000 on 8 processors gives min(8, 3) = 3 workers.
         int workers = Math.min(this.threadsFor(parts), size);
         if (workers <= 1) {
            return predicate.invoke(0, size).booleanValue();
         } else {
            int chunk = (size + workers - 1) / workers;
            AtomicBoolean stop = new AtomicBoolean(false);
            List<ForkJoinTask<?>> tasks = new ArrayList<>(workers - 1);

            int next = Math.min(chunk, size);
            while (next < size) {
               int start = next;
               int end = Math.min(next + chunk, size);
               ForkJoinTask<?> task = this.getPool().submit(() -> {
                  checkRange(stop, predicate, start, end);
               });
               tasks.add(task);
               next = end;
            }

            // A false from any range sets stop; tasks that have not started then skip their range,
            // and the method returns false.
            if (!predicate.invoke(0, Math.min(chunk, size)).booleanValue()) {
               stop.set(true);
            }

            for (int i = 0; i < tasks.size(); ++i) {
               ForkJoinTask<?> task = tasks.get(i);
               task.join();
            }

            return !stop.get();
         }
      }
   }

   @NonNull2
   public final ForkJoinPool getPool() {
      return POOL;
   }

   public final int getParallelism() {
      return PARALLELISM;
   }
}
