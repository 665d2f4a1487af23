/*
 * Holds a one-shot Compose color callback: onColor converts an ARGB int to a Color, boxes it and
 * passes it to the callback if one is set.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class ColorReceiver implements ColorResultListener {
	public static final int STABLE = 8;

	@Nullable
	public Function1<? super Color, Unit> callback;

	@Override
	public void clear(){
		callback = null;
	}

	@Nullable
	public final Function1<Color, Unit> getCallback() {
		return (Function1<Color, Unit>) callback;
	}

	public final void setCallback(@Nullable Function1<? super Color, Unit> callback) {
		this.callback = callback;
	}

	@Override
	public void onColor(int color) {
		Function1<? super Color, Unit> cb = this.callback;
		if (cb != null) {
			cb.invoke(Color.box_impl(ColorKt.Color(color)));
		}
		// Cleared even when no callback was set, so each setCallback receives at most one color
		// and later colors are dropped until a new callback is set.
		this.callback = null;
	}
}
