/*
 * Adds an extension on Arrangement.Vertical that wraps the given arrangement in a
 * ReverseVerticalArrangement, making a new wrapper on every call.
 */
package unnamed;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.runtime.Stable;

import com.ralbenex.commont.composeex.ReverseVerticalArrangement;

import kotlin.jvm.internal.Intrinsics;

public final class ReverseArrangementKt {
    @Stable
    @NonNull
    public static final Arrangement.Vertical reverseVertical(@NonNull Arrangement.Vertical vertical) {
        Intrinsics.checkNotNullParameter(vertical, "<this>");
        return new ReverseVerticalArrangement(vertical);
    }
}
