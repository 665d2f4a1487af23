/*
 * Always throws an IllegalStateException whose message is msg, then the fragment's toString(),
 * then the fixed already-attached text; it never returns.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public final class FragmentAttachChecks {
    public static final void throwAlreadyAttached(String msg, Fragment fragment) {
        StringBuilder append = new StringBuilder(msg).append((Object) fragment.toString()).append((Object) " is already attached to a FragmentManager.");
        throw new IllegalStateException(append.toString());
    }
}
