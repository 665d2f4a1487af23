/*
 * Shows a short toast for a flash mode or timer value, picking a string resource by a fixed int
 * mapping; values outside the mapping show nothing.
 */
package unnamed;

import android.widget.Toast;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.beautycamera.R;

@StabilityInferred(parameters = 1)
public final class CameraToastHelper {
    /**
     * A single shared instance; the class keeps no state.
     */
    @NonNull2
    public static final CameraToastHelper INSTANCE = new CameraToastHelper();

    public final void showFlashToast(int flashMode) {
        // 0, 1 and 2 map to bc_flash_auto, bc_flash_on and bc_flash_off; any other value falls
        // through with no toast.
        switch (flashMode) {
            case 0:
                ToastUtils.show(R.string.bc_flash_auto, Toast.LENGTH_SHORT);
                break;
            case 1:
                ToastUtils.show(R.string.bc_flash_on, Toast.LENGTH_SHORT);
                break;
            case 2:
                ToastUtils.show(R.string.bc_flash_off, Toast.LENGTH_SHORT);
        }

    }

    public final void showTimerToast(int timerDuration) {
        // Only 0, 3 and 10 have messages, so a value such as 5 shows nothing.
        switch (timerDuration) {
            case 0:
                ToastUtils.show(R.string.bc_timer_off, Toast.LENGTH_SHORT);
                break;
            case 3:
                ToastUtils.show(R.string.bc_timer_3second, Toast.LENGTH_SHORT);
                break;
            case 10:
                ToastUtils.show(R.string.bc_timer_10second, Toast.LENGTH_SHORT);
        }

    }
}
