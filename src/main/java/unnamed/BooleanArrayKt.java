/*
 * Wraps a boolean array, or varargs, in a new BooleanList by passing it to its constructor.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public final class BooleanArrayKt {
    @NotNull
    public static final BooleanList toBooleanArrayWrapper(@NotNull boolean... $this$toBooleanArrayWrapper) {
        return new BooleanList($this$toBooleanArrayWrapper);
    }
}
