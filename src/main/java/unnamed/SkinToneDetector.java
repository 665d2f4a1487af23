package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Kotlin suspend signature: the result comes back either through the continuation or as the return
 * value.
 */
public interface SkinToneDetector {
    @Nullable2
    Object detectSkinTone(@NonNull2 com.ralbenex.bodybeautify.controller.skintone.SkinToneResult result, @NonNull2 Continuation<? super SkinToneTaskParam> continuation);
}
