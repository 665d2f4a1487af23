/*
 * Makes a new android.util.CloseGuard on each call.
 */
package unnamed;

import android.util.CloseGuard;

public final class CloseGuardFactory {
    public static CloseGuard createCloseGuard() {
        return new CloseGuard();
    }
}
