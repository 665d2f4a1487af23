/*
 * Always throws a NumberFormatException whose message is the given text followed by the value's
 * string form; a null value appends null.
 */
package unnamed;

/**
 * 数字格式异常
 */
public final class NumberFormatThrower {
    //region public 方法

    public static void throwNumberFormat(String message, Object value) {
        String text = new StringBuilder(message).append(value).toString();
        throw new NumberFormatException(text);
    }
}
