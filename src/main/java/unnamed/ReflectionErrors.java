/*
 * Appends one value to a prefix and always throws the text as KotlinReflectionInternalError.
 */
package unnamed;

import kotlin.reflect.jvm.internal.KotlinReflectionInternalError;

public final class ReflectionErrors {
    public static void throwReflectionError(String s, Object value) {
        throw new KotlinReflectionInternalError(new StringBuilder(s).append(value).toString());
    }
}
