/*
 * Contract for adding multi-finger touch handling to a Compose Modifier, in a plain form and a
 * shared form. Static helpers fill in default arguments selected by a mask. DefaultImpls forwards
 * to those same helpers, so both entry points behave identically.
 */
package unnamed;

import androidx.compose.ui.Modifier;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface MultiFingerTouchRequester {

		// Applies the default arguments selected by the mask bits.
		static Modifier requestMultiFingerTouch$default(MultiFingerTouchRequester requester, Modifier modifier, boolean z, Object obj, int mask, Object superMarker) {

				// Mask bit 1 replaces z with true and bit 2 replaces obj with null. A non-null
				// superMarker goes to ErrorReporter.throwUnsupportedOperation, and null is returned only if
				// that returns.
				if (superMarker == null) {
						return requester.requestMultiFingerTouch(modifier, (mask & 1) != 0 ? true : z, (mask & 2) != 0 ? null : obj);
				}
				ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestMultiFingerTouch");
				return null;
		}

		/**
		 * Follows the same rules as requestMultiFingerTouch$default: mask bit 1 forces z to true,
		 * bit 2 forces obj to null, and any non-null superMarker is refused.
		 */
		static Modifier requestShareMultiFingerTouch$default(MultiFingerTouchRequester requester, Modifier modifier, boolean z, Object obj, int mask, Object superMarker) {

				if (superMarker == null) {
						// Example: mask 3 calls requestShareMultiFingerTouch(modifier, true, null)
						// whatever z and obj were, while mask 0 passes both through.
						return requester.requestShareMultiFingerTouch(modifier, (mask & 1) != 0 ? true : z, (mask & 2) != 0 ? null : obj);
				}
				ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestShareMultiFingerTouch");
				return null;
		}

		public abstract @NotNull Modifier requestMultiFingerTouch(@NotNull Modifier modifier, boolean z, @Nullable Object obj);

		public abstract @NotNull Modifier requestShareMultiFingerTouch(@NotNull Modifier modifier, boolean z, @Nullable Object obj);

		final class DefaultImpls {

				/**
				 * Delegates unchanged to the interface's static helper, including the superMarker
				 * check.
				 */
				public static Modifier requestMultiFingerTouch$default(MultiFingerTouchRequester requester, Modifier modifier, boolean z, Object obj, int mask, Object superMarker) {

						return MultiFingerTouchRequester.requestMultiFingerTouch$default(requester, modifier, z, obj, mask, superMarker);
				}

				/**
				 * Same forwarding as above, for the shared variant.
				 */
				public static Modifier requestShareMultiFingerTouch$default(MultiFingerTouchRequester requester, Modifier modifier, boolean z, Object obj, int mask, Object superMarker) {

						return MultiFingerTouchRequester.requestShareMultiFingerTouch$default(requester, modifier, z, obj, mask, superMarker);
				}
		}

}
