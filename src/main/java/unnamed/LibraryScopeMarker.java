package unnamed;

import androidx.annotation.RestrictTo;

/**
 * Only the declaring library may use this; lint flags other callers.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface LibraryScopeMarker {
}
