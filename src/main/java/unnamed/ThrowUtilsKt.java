/*
 * Always throws RuntimeException whose message is what followed directly by code; for example,
 * "err" and 7 give "err7".
 */
package unnamed;

public final class ThrowUtilsKt {
	public static void throwRuntime(final String what, final int code) {
		throw new RuntimeException(new StringBuilder(what).append(code).toString());
	}
}
