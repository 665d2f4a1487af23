/*
 * Throws an IllegalStateException whose message is the text with the code appended, e.g. ("code=",
 * 7) gives "code=7".
 */
package unnamed;

/**
 * 状态错误。
 */
public final class StateErrors {

    /**
     * 抛出带有错误码的非法状态异常。
     */
    public static void throwIllegalState(String message, int code) {
        StringBuilder sb = new StringBuilder(message);
        sb.append(code);
        throw new IllegalStateException(sb.toString());
    }
}
