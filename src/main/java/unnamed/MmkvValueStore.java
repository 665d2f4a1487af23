/*
 * Declares storage of slider state under a name, with save and recover operations, plus helpers
 * that fill in the trailing boolean. The static $default methods take a bit mask of the arguments
 * that were left out and a marker object. The three-argument default methods call the
 * four-argument forms with false, and DefaultImpls forwards to the static helpers unchanged.
 */
package unnamed;

import androidx.compose.runtime.MutableState;

public interface MmkvValueStore {

    /**
     * Calls {@link #saveMMKVValues} with the last argument set to false when bit 8 of the mask is set
     */
    static void saveMMKVValues$default(MmkvValueStore store, String name, PainterSliderState el, boolean reset, boolean delete, int mask, Object marker) {
        if (marker == null) {
            // Only the 8 bit is tested: a mask of 8 or 9 forces delete to false, while a mask of 0
            // passes the caller's delete through. The other bits leave reset as given.
            store.saveMMKVValues(name, el, reset, (mask & 8) != 0 ? false : delete);
            return;
        }
        // A non-null marker skips the save and hands this message to ErrorReporter instead.
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: saveMMKVValues");
    }

    /**
     * Calls {@link #recoverMMKVValues} with the last argument set to false when bit 8 of the mask is set
     */
    static void recoverMMKVValues$default(MmkvValueStore store, String name, PainterSliderState el, boolean shouldTriggerCallback, boolean fromFavorites, int mask, Object marker) {
        if (marker == null) {
            // As with saving, a mask with the 8 bit set makes fromFavorites false, and
            // shouldTriggerCallback is always passed as given.
            store.recoverMMKVValues(name, el, shouldTriggerCallback, (mask & 8) != 0 ? false : fromFavorites);
            return;
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: recoverMMKVValues");
    }

    @NonNull2
    MmkvSettings getSettings();


    void setCallback(@NonNull2 ItemModel2 callback);



    public void saveMMKVValues(@NonNull2 String name, @NonNull2 PainterSliderState el, boolean reset, boolean delete) ;


    public void recoverMMKVValues(@NonNull2 String name, @NonNull2 PainterSliderState el, boolean shouldTriggerCallback, boolean fromFavorites);

    /** {@link #saveMMKVValues} with delete false. */
    default void saveMMKVValues(@NonNull2 String name, @NonNull2 PainterSliderState el, boolean reset) {
        saveMMKVValues(name, el, reset, false);
    }

    /** {@link #recoverMMKVValues} with fromFavorites false. */
    default void recoverMMKVValues(@NonNull2 String name, @NonNull2 PainterSliderState el, boolean shouldTriggerCallback) {
        recoverMMKVValues(name, el, shouldTriggerCallback, false);
    }

    @NonNull2
    MutableState<Boolean> getSyncing();

    /**
     * Nested holder for callers that reach the default helpers through a class. Both of its
     * methods only forward the same arguments to the interface's static helpers.
     */
    final class DefaultImpls {
        public static void recoverMMKVValues$default(MmkvValueStore store, String name, PainterSliderState el, boolean shouldTriggerCallback, boolean fromFavorites, int mask, Object marker) {
            MmkvValueStore.recoverMMKVValues$default(store, name, el, shouldTriggerCallback, fromFavorites, mask, marker);
        }

        public static void saveMMKVValues$default(MmkvValueStore store, String name, PainterSliderState el, boolean reset, boolean delete, int mask, Object marker) {
            MmkvValueStore.saveMMKVValues$default(store, name, el, reset, delete, mask, marker);
        }
    }
}
