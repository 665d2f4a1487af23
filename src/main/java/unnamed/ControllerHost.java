package unnamed;

import com.ralbenex.bodybeautify.controller.skintone.SkinToneResult;

import kotlin.coroutines.Continuation;

public interface ControllerHost {
    /**
     * Seen from Java as a suspend function: it returns the result or a suspension marker and
     * resumes through the continuation.
     */
    @Nullable3
    Object detectSkinTone(@NonNull2 Continuation<? super SkinToneResult> continuation);
}
