/*
 * Packs two ints into one long, hi in the upper 32 bits and lo in the lower, and splits it back.
 */
package unnamed;

public final class PackedIntsKt {
	public static final long packRaw(int hi, int lo) {
		// Masking lo stops sign extension, so packRaw(1, -1) keeps 1 in the upper half instead of
		// giving -1.
		return (long)hi << 32 | (long)lo & 4294967295L;
	}

	public static final long packOffset(int x, int y) {
		long raw = packRaw(x, y);
		return raw;
	}

	public static final int unpackHigh(long packed) {
		return (int)(packed >> 32);
	}

	public static final int unpackLow(long packed) {
		return (int)(packed & 4294967295L);
	}
}
