/*
 * Appends str to the builder, then always throws IllegalStateException with the builder's full
 * text as its message.
 */
package unnamed;

public final class IllegalStateUtilsKt {
	public static void throwIllegalState(StringBuilder $this$throwIllegalState, Object str) {
		$this$throwIllegalState.append(str);
		String msg = $this$throwIllegalState.toString();
		throw new IllegalStateException(msg);
	}
}
