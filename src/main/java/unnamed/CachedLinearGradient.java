/*
 * Holds one clamped LinearGradient and rebuilds it only when needed. setCoordinates stores new
 * endpoints, and setColors stores colours and drops the cached shader. getGradient returns the
 * cached shader when the endpoints equal those used for the last build.
 */
package unnamed;

import android.graphics.LinearGradient;
import android.graphics.Shader;

import androidx.annotation.ColorInt;
import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class CachedLinearGradient {
	public @ColorInt int startColor = -1;
	public @ColorInt int endColor;
	public @Nullable LinearGradient cachedGradient;
	public float lastX0;
	public float lastY0;
	public float lastX1;
	public float lastY1;
	public float x0;
	public float y0;
	public float x1;
	public float y1;
	public static final int $stable = 8;

	@NotNull
	public final LinearGradient getGradient() {
		float _x0 = this.x0;
		float _y0 = this.y0;
		float _x1 = this.x1;
		float _y1 = this.y1;
		// A cleared cache or any changed endpoint triggers createGradient, while setting the same
		// coordinates again reuses the existing shader object.
		return _x0 == lastX0 && _y0 == lastY0 && _x1 == lastX1 && _y1 == lastY1 ? cachedGradient == null ? createGradient() : cachedGradient : createGradient();
	}

	public final LinearGradient createGradient() {
		LinearGradient newGradient = new LinearGradient(x0, y0, x1, y1, startColor, endColor, Shader.TileMode.CLAMP);
		cachedGradient = newGradient;
		lastX0 = x0;
		lastY0 = y0;
		lastX1 = x1;
		lastY1 = y1;
		return newGradient;
	}

	@NotNull
	public final CachedLinearGradient setColors(@ColorInt int start, @ColorInt int end) {
		this.startColor = start;
		this.endColor = end;
		// getGradient compares only endpoints, not colours, so clearing the cache here is what
		// forces the next call to rebuild with the new colours.
		cachedGradient = null;
		return this;
	}

	@NotNull
	public final CachedLinearGradient setCoordinates(float _x0, float _y0, float _x1, float _y1) {
		x0 = _x0;
		y0 = _y0;
		x1 = _x1;
		y1 = _y1;
		return this;
	}
}
