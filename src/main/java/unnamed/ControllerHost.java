/*
 * Host that detects skin tone and delivers the SkinToneResult through a Kotlin continuation.
 */
package unnamed;

import com.ralbenex.bodybeautify.controller.skintone.SkinToneResult;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

public interface ControllerHost {
    @Nullable
    Object detectSkinTone(@NonNull2 Continuation<? super SkinToneResult> continuation);
}
