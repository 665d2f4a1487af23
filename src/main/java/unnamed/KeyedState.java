/*
 * Pipeline step holding an optional bitmap key: each run hands the fitter the stored bitmap under
 * that key, then replaces the key with the fitter's resolved input key.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@StabilityInferred(parameters = 0)
public final class KeyedState extends BodyStep {
    public static final int $stable = 8;
    @Nullable
    public String key;

    public KeyedState(@Nullable String str) {
        this.key = str;
    }

    @Override
    public void setKey(@Nullable String str) {
        this.key = str;
    }

    @Override
    @Nullable
    public String getKey() {
        return this.key;
    }

    @Override
    @Nullable
    public Object execute(@NonNull AbstractImageFitter abstractImageFitter, @NonNull Continuation<? super Unit> continuation) {
        BodyStackManager bodyStackManager = BodyStackManager.companion.getInstance();
        // Resolved before setBitmapWithName runs, so it reflects the fitter as it was on entry.
        String resolveInputKey = bodyStackManager.resolveInputKey(abstractImageFitter);
        String key = getKey();
        String key2 = getKey();
        // A null key passes a null bitmap along with the null name.
        abstractImageFitter.setBitmapWithName(key != null ? getBitmapStore().getBitmap(key) : null, key2);
        setKey(resolveInputKey);
        // Finishes without ever suspending.
        return Unit.INSTANCE;
    }
}
