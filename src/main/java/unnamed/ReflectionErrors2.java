/*
 * Joins a prefix and three values into one message, closes it with ')', and throws
 * KotlinReflectionInternalError with it.
 */
package unnamed;

import kotlin.reflect.jvm.internal.KotlinReflectionInternalError;

public final class ReflectionErrors2 {
    public static void throwReflectionError(String prefix, Object first, Object second, Object third) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(')');
        throw new KotlinReflectionInternalError(sb.toString());
    }
}
