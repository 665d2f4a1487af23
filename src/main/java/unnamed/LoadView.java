/*
 * Contract for a view that shows and hides a loading indicator from a text or a string resource,
 * optionally cancelable. The static helpers and DefaultImpls handle default arguments: a mask bit
 * decides whether cancelable takes its default of true, and a non-null superCall is rejected with
 * UnsupportedOperationException.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

public interface LoadView {
    // Bit 2 of the mask means cancelable was left at its default of true.
    static void showLoadDefaults(LoadView view, String text, boolean cancelable, int mask, Object superCall) {
        if (superCall == null) {
            // Mask 2 with cancelable false still shows a cancelable indicator; mask 0 passes
            // cancelable through as given.
            view.showLoad(text, (mask & 2) != 0 ? true : cancelable);
            return;
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showLoad");
    }

    // Bit 2 of the mask means cancelable was left at its default of true.
    static void showLoadResDefaults(LoadView view, Integer textRes, boolean cancelable, int mask, Object superCall) {
        if (superCall == null) {
            view.showLoadRes(textRes, (mask & 2) != 0 ? true : cancelable);
            return;
        }
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showLoad");
    }

    void showLoad(@Nullable String text, boolean cancelable);

    void showLoadRes(@StringRes @Nullable Integer textRes, boolean cancelable);

    void setCancelable2(boolean cancelable);

    void hideLoad();

    void cancelLoad();

    final class DefaultImpls {
        /**
         * Entry points named in the Kotlin default-argument style; each forwards unchanged to the
         * matching static helper.
         */
        public static void showLoadRes$default(LoadView view, Integer textRes, boolean cancelable, int mask, Object superCall) {
            LoadView.showLoadResDefaults(view, textRes, cancelable, mask, superCall);
        }

        public static void showLoad$default(LoadView view, String text, boolean cancelable, int mask, Object superCall) {
            LoadView.showLoadDefaults(view, text, cancelable, mask, superCall);
        }
    }
}
