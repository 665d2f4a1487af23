/*
 * Runs fragment callback tasks one at a time on a Handler. dispatch either runs a task straight
 * away or posts it into the queue. Only the head task runs; after its delay the head is polled and
 * the next task runs. The queue is read from Handler callbacks and, in the immediate case, from
 * the calling thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

public class ActionQueue {
    public Queue<CallbackTask> queue = new LinkedList<>();
    public Handler handler;

    public ActionQueue(Handler handler) {
        this.handler = handler;
    }

    public void dispatch(CallbackTask task) {
        if (shouldSkip(task))
            return;

        // Type 4 runs inline only when nothing is queued and the caller is on the main looper's
        // thread; otherwise it is posted like any other task.
        if (task.type == 4 && queue.isEmpty() && Thread.currentThread() == Looper.getMainLooper().getThread())
            task.run();
        else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enqueue(task);
                }
            });
        }
    }

    public final void enqueue(CallbackTask task) {
        queue.add(task);
        // A size of 1 means the queue was idle, so processing starts here; later tasks wait for
        // the delayed poll of the head.
        if (queue.size() == 1) {
            processQueue();
        }
    }

    public final void scheduleDelayed(CallbackTask task) {
        if (task.type == 1) {
            FragmentSupport fragment = FragmentUtils.findSupportFragment(task.fragment);
            // Type 1 waits for the fragment's transition duration, or 300 ms when no support
            // fragment is found; other types keep their own delay.
            task.delay = fragment == null ? 300L : fragment.getSupportDelegate().getTransitionDuration();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queue.poll();
                processQueue();
            }
        }, task.delay);
    }

    public final void processQueue() {
        if (queue.isEmpty()) return;

        CallbackTask task = queue.peek();
        // If the head's fragment has already saved its state, the whole queue is dropped instead
        // of run.
        if (task != null && !task.fragment.isStateSaved()) {
            task.run();
            scheduleDelayed(task);
        } else {
            queue.clear();
        }
    }

    public final boolean shouldSkip(CallbackTask task) {
        // A type 3 task is dropped while a type 1 task is at the head.
        if (task.type == 3) {
            CallbackTask focusTask = queue.peek();
            if (focusTask != null && focusTask.type == 1) {
                return true;
            }
        }
        return false;
    }
}
