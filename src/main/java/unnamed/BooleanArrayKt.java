package unnamed;

public final class BooleanArrayKt {
    /**
     * Wraps the given values in a BooleanList. Callers may pass them as separate arguments.
     */
    @NeverNull
    public static final BooleanList toBooleanArrayWrapper(@NeverNull boolean... $this$toBooleanArrayWrapper) {
        return new BooleanList($this$toBooleanArrayWrapper);
    }
}
