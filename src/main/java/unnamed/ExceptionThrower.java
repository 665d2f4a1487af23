/*
 * Throws a zzve carrying the given message; never returns normally.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_face_bundled.zzve;

public final class ExceptionThrower {
    public static void throwError(String message) throws zzve {
        throw new zzve(message);
    }
}
