package unnamed;

/**
 * Reads an id packed by IdEncoder: bit 31 is the sign flag, bit 30 the tag flag, the lower 30 bits the id.
 */
public final class IdEncoding {
    public static int create(int encoded) {
        return encoded;
    }

    public static int getId(int encoded) {
        return encoded & 0x3FFFFFFF;
    }

    public static boolean getSignBit(int encoded) {
        return (encoded & 0x80000000) != 0;
    }

    public static boolean getTagBit(int encoded) {
        return (encoded & 0x40000000) != 0;
    }
}
