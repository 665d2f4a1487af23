/*
 * Kotlin suspend-style contract that turns a skin tone result into task parameters.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.Nullable;

public interface SkinToneDetector {
    @Nullable
    Object detectSkinTone(@NonNull2 com.ralbenex.bodybeautify.controller.skintone.SkinToneResult result, @NonNull2 Continuation<? super SkinToneTaskParam> continuation);
}
