package unnamed;

public final class Flags {
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 1 << 1;
    public static final int FLAG_HIGH = 1 << 9;
    public static final int FLAG_MIN_VALUE = 0x80000000;
}
