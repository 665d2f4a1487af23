/*
 * Makes a new SurfaceControl.Transaction on each call.
 */
package unnamed;

import android.view.SurfaceControl;

public final class SurfaceTransactions {
    public static SurfaceControl.Transaction createTransaction() {
        return new SurfaceControl.Transaction();
    }
}
