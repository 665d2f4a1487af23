/*
 * Throws an IllegalArgumentException with a message that starts with "RenderScript Toolkit ".
 */
package unnamed;

public final class ToolkitErrors {
    public static void throwArgumentError(Object prefix, Object elementType, int sc, Object allocation, int dc, Object element, int vecSize, Object invalidValue) {
        // All arguments are joined in order with no separators, so spacing must come from the
        // values passed in.
        String message = "RenderScript Toolkit " + prefix + elementType + sc + allocation + dc + element + vecSize + invalidValue;
        throw new IllegalArgumentException(message.toString());
    }
}
