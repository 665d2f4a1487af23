/*
 * Remembers string keys in a lazily created scatter set, so that runOnce invokes a block only when
 * its key first appears.
 */
package unnamed;

import androidx.annotation.NonNull;

import androidx.collection.MutableScatterSet;
import androidx.collection.ScatterSetKt;
import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.PublishedApi;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@StabilityInferred(parameters = 0)
public final class RunOnceTracker {
    public static final int PADDING_TAG = 8;

    @NonNull
    public final Lazy seen = LazyKt.lazy(RunOnceTracker::createSet);

    public static MutableScatterSet createSet() {
        return ScatterSetKt.mutableScatterSetOf();
    }

    @PublishedApi
    public static void getSeen$annotations() {
    }

    // Runs the block only the first time the key is seen.
    public final void runOnce(@NonNull String key, @NonNull Function0<Unit> block) {
        // add returns false for a key already present, so runOnce("a", b) called twice runs b
        // once. The key is recorded before the block runs, so a block that throws is not retried.
        if (getSeen().add(key)) {
            block.invoke();
        }
    }

    @NonNull
    public final MutableScatterSet<String> getSeen() {
        return (MutableScatterSet) this.seen.getValue();
    }
}
