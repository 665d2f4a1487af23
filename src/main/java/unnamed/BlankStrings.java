package unnamed;

import kotlin.text.StringsKt;

public final class BlankStrings {
    /**
     * Null, empty or whitespace-only input yields ""; anything else is returned unchanged.
     */
    @NonNull2
    public static final String orEmptyIfBlank(@Nullable3 String $this$orEmptyIfBlank) {
        return ($this$orEmptyIfBlank == null || StringsKt.isBlank($this$orEmptyIfBlank)) ? "" : $this$orEmptyIfBlank;
    }
}
