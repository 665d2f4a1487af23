/*
 * Launches coroutine blocks in a stored scope and ignores a request while the job from the
 * previous accepted request is still unfinished.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

@StabilityInferred(parameters = 0)
public final class SingleJobLauncher {
    public static final int $stable = 8;
    @Nullable
    public Job job;
    @NonNull
    public final CoroutineScope scope;

    public SingleJobLauncher(@NonNull CoroutineScope scope) {
        this.scope = scope;
    }

    /**
     * Default bits: 1 substitutes EmptyCoroutineContext and 2 substitutes CoroutineStart.DEFAULT.
     * The block is always required.
     */
    public static void launchIfIdle$default(SingleJobLauncher singleJobLauncher, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2 function2, int i, Object obj) {
        if ((i & 1) != 0) {
            coroutineContext = EmptyCoroutineContext.INSTANCE;
        }
        if ((i & 2) != 0) {
            coroutineStart = CoroutineStart.DEFAULT;
        }
        singleJobLauncher.launchIfIdle(coroutineContext, coroutineStart, function2);
    }

    /** Launches the block unless the previously launched job is still running. */
    public final void launchIfIdle(@NonNull CoroutineContext context, @NonNull CoroutineStart start, @NonNull Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        Job job = this.job;
        // A missing job, or one that has completed (including one that finished by cancellation),
        // lets the new block launch. A dropped block is not queued or retried.
        if (job != null && !job.isCompleted()) {
            return;
        }
        // The new job replaces the reference, so only the latest launch is checked next time.
        this.job = BuildersKt.launch(this.scope, context, start, block);
    }
}
