/*
 * Turns null, empty and whitespace-only input into the empty string and returns any other text
 * unchanged.
 */
package unnamed;

import kotlin.text.StringsKt;
import org.jetbrains.annotations.Nullable;

public final class BlankStrings {
    @NonNull2
    public static final String orEmptyIfBlank(@Nullable String $this$orEmptyIfBlank) {
        return ($this$orEmptyIfBlank == null || StringsKt.isBlank($this$orEmptyIfBlank)) ? "" : $this$orEmptyIfBlank;
    }
}
