package unnamed;

public final class IntPairKt {
  
  /**
   * Build a long from two integers {@code x} and {@code y}. {@code x} occupies
   * the first 32 bits of the value and {@code y} occupies the last 32 bits of the
   * value.
   */
  public static final long packIntPair(int x, int y) {
    // The mask stops a negative y from filling the upper half; x = 1, y = -1 gives
    // 0x00000001FFFFFFFF.
    return (((long) x) << 32) | (y & 0xFFFFFFFFL);
  }
}
