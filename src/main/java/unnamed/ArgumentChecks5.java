/*
 * Appends a "less than minimum" message and the given value to a builder that already holds a
 * prefix, then throws IllegalArgumentException with it.
 */
package unnamed;

public final class ArgumentChecks5 {
    public static void failLessThanMinimum(StringBuilder builder, Object value) {
        builder.append(" is less than minimum ");
        builder.append(value);
        builder.append('.');
        throw new IllegalArgumentException(builder.toString());
    }
}
