/*
 * Forwards string values to a callback only when adding the value to the collection held by its
 * own RunOnceTracker returns true, which filters out repeats when that collection rejects
 * duplicates.
 */
package unnamed;

import androidx.annotation.NonNull;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Wrapper around a callback that ensures each unique value is emitted only once.
 */
@StabilityInferred(parameters = 0)
public final class DeduplicatingDispatcher {
  public static final int STABILITY_MASK = 8;

  @NonNull
  public final RunOnceTracker seen;

  @NonNull
  public final Function1<String, Unit> callback;

  public DeduplicatingDispatcher(@NonNull Function1<? super String, Unit> callback) {
    this.callback = (Function1<String, Unit>) callback;
    this.seen = new RunOnceTracker();
  }

  public final void emitIfNew(@NonNull String value) {
    // The tracker is created per dispatcher, so values seen are not shared between instances; if
    // the callback throws, the value stays recorded.
    if (this.seen.getSeen().add(value)) {
      this.callback.invoke(value);
    }

  }
}
