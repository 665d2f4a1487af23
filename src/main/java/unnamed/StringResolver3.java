package unnamed;

import androidx.annotation.StringRes;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;

public interface StringResolver3 {

    @NonNull2
    public static final Companion COMPANION = Companion.INSTANCE;

    @Composable
    @NonNull2
    String resolve(@Nullable3 Composer composer, int i);

    public static final class Companion {

        public static final Companion INSTANCE = new Companion();

        @NonNull2
        public final StringResolver3 fromText(@NonNull2 String value) {
            return ResolvedText.ofText(ResolvedText.validateText(value));
        }

        @NonNull2
        public final StringResolver3 fromString(@NonNull2 String value) {
            return ResolvedText.ofText(ResolvedText.validateText(value));
        }

        @NonNull2
        public final StringResolver3 fromResId(@StringRes int resId) {
            return ResourceText.ofResId(ResourceText.validateResId(resId));
        }
    }
}
