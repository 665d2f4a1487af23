/*
 * Suspending contract for choosing a Compose Color: interim colors can be reported through
 * previewUpdate, and the call resumes with the chosen color or null.
 */
package unnamed;

import androidx.compose.ui.graphics.Color;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

public interface ColorPicker2 {
    @Nullable
    Object pickColor(@NonNull2 Function1<? super Color, Unit> previewUpdate, @NonNull2 Continuation<? super Color> $completion);
}
