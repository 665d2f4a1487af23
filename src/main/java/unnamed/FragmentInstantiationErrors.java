/*
 * Always throws Fragment.InstantiationException, with fragment and instruction joined into the
 * message and exception kept as the cause.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentInstantiationErrors {
    public static final void throwInstantiationFailure(Object fragment, Object instruction, Exception exception) {
        throw new Fragment.InstantiationException("Unable to instantiate fragment " + fragment + instruction, exception);
    }
}
