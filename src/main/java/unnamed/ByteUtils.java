/*
 * Stateless bit and byte helpers for buffer code. They compare byte-array ranges, check bounds,
 * widen signed values with masks, reverse byte order, rotate bits, take mixed-type minimums and
 * format hexadecimal text through the shared ImageRequestUtils.HEX_DIGITS table. No method depends
 * on any other.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ByteUtils {
    /**
     * Compares byteCount bytes from each offset without checking bounds, so ranges past either
     * array's end throw ArrayIndexOutOfBoundsException. A byteCount of zero or less returns true.
     */
    public static final boolean rangeEquals(@NonNull byte[] segmentABytes, int segmentAOffset, @NonNull byte[] segmentBBytes, int segmentBOffset, int byteCount) {
        Intrinsics.checkNotNullParameter(segmentABytes, "segmentA");
        Intrinsics.checkNotNullParameter(segmentBBytes, "segmentB");
        for (int i = 0; i < byteCount; i++) {
            if (segmentABytes[i + segmentAOffset] != segmentBBytes[i + segmentBOffset]) {
                return false;
            }
        }
        return true;
    }

    public static final void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing offset and byteCount gives a negative result if either one is negative. Writing
        // size - offset < byteCount avoids the overflow that offset + byteCount could cause.
        // Example: size 10, offset 8, byteCount 3 gives 2 < 3, which throws.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    public static final long andIntLong(int $this$and, long other) {
        return ((long) $this$and) & other;
    }

    /**
     * The byte is sign-extended before masking, so andByteLong((byte) -1, 255) returns 255, not
     * -1.
     */
    public static final long andByteLong(byte $this$and, long other) {
        return ((long) $this$and) & other;
    }

    public static final int andByteInt(byte $this$and, int other) {
        return $this$and & other;
    }

    public static final byte xorByte(byte $this$xor, byte other) {
        return (byte) ($this$xor ^ other);
    }

    /**
     * Both shifts act on the int-widened signed byte. The right shift is arithmetic, so (byte)
     * -128 >> 4 gives -8.
     */
    public static final int shiftLeftByte(byte $this$shl, int bitCount) {
        return $this$shl << bitCount;
    }

    public static final int shiftRightByte(byte $this$shr, int bitCount) {
        return $this$shr >> bitCount;
    }

    public static final short reverseBytesShort(short $this$reverseBytes) {
        // Swaps the two low bytes: 0x1234 becomes 0x3412. The unsigned shift keeps sign bits out
        // of the result.
        return (short) (((65280 & $this$reverseBytes) >>> 8) | ((255 & $this$reverseBytes) << 8));
    }

    public static final int reverseBytesInt(int $this$reverseBytes) {
        // Each mask moves one byte to its mirrored position, and the top byte uses >>> so the sign
        // does not spread. Example: 0x11223344 becomes 0x44332211.
        return ((255 & $this$reverseBytes) << 24) | (((-16777216) & $this$reverseBytes) >>> 24) | ((16711680 & $this$reverseBytes) >>> 8) | ((65280 & $this$reverseBytes) << 8);
    }

    public static final long reverseBytesLong(long $this$reverseBytes) {
        // The same scheme as reverseBytesInt, applied to eight byte lanes of a long.
        return ((255 & $this$reverseBytes) << 56) | (((-72057594037927936L) & $this$reverseBytes) >>> 56) | ((71776119061217280L & $this$reverseBytes) >>> 40) | ((280375465082880L & $this$reverseBytes) >>> 24) | ((1095216660480L & $this$reverseBytes) >>> 8) | ((4278190080L & $this$reverseBytes) << 8) | ((16711680 & $this$reverseBytes) << 24) | ((65280 & $this$reverseBytes) << 40);
    }

    /**
     * Java masks shift counts to 5 bits, so a shift of 0 gives x | x = x. Example:
     * rotateLeftInt(0x80000001, 1) returns 3.
     */
    public static final int rotateLeftInt(int $this$rotateLeft, int shift) {
        return ($this$rotateLeft >>> (32 - shift)) | ($this$rotateLeft << shift);
    }

    public static final long rotateRightLong(long $this$rotateRight, int shift) {
        // Shift counts are masked to 6 bits here, so a shift of 0 returns the input unchanged.
        return ($this$rotateRight << (64 - shift)) | ($this$rotateRight >>> shift);
    }

    public static final long minIntLong(int $this$min, long other) {
        return Math.min((long) $this$min, other);
    }

    public static final long minLongInt(long $this$min, int other) {
        return Math.min($this$min, (long) other);
    }

    @NonNull
    public static final String toHexByte(byte $this$toHex) {
        // Always returns two digits, high nibble first. Leading zeros are kept, so (byte) 10 uses
        // table entries 0 and 10.
        char[] cArr = new char[2];
        cArr[0] = ImageRequestUtils.HEX_DIGITS[($this$toHex >> 4) & 15];
        cArr[1] = ImageRequestUtils.HEX_DIGITS[$this$toHex & 15];
        return StringsKt.concatToString(cArr);
    }

    @NonNull
    public static final String toHexInt(int $this$toHex) {
        // Zero returns early so the result does not depend on the leading-zero loop when every
        // nibble is zero.
        if ($this$toHex == 0) {
            return "0";
        }
        // The >> shift is arithmetic, but & 15 discards the sign bits. A negative input therefore
        // yields all eight digits; for example, -1 uses table entry 15 eight times.
        char d7 = ImageRequestUtils.HEX_DIGITS[($this$toHex >> 28) & 15];
        char d6 = ImageRequestUtils.HEX_DIGITS[($this$toHex >> 24) & 15];
        char d5 = ImageRequestUtils.HEX_DIGITS[($this$toHex >> 20) & 15];
        char d4 = ImageRequestUtils.HEX_DIGITS[($this$toHex >> 16) & 15];
        char d3 = ImageRequestUtils.HEX_DIGITS[($this$toHex >> 12) & 15];
        char d2 = ImageRequestUtils.HEX_DIGITS[($this$toHex >> 8) & 15];
        char d1 = ImageRequestUtils.HEX_DIGITS[($this$toHex >> 4) & 15];
        char[] cArr = new char[8];
        cArr[0] = d7;
        cArr[1] = d6;
        cArr[2] = d5;
        cArr[3] = d4;
        cArr[4] = d3;
        cArr[5] = d2;
        cArr[6] = d1;
        cArr[7] = ImageRequestUtils.HEX_DIGITS[$this$toHex & 15];
        int startIndex = 0;
        // Skips leading '0' characters only. Example: 0x1F keeps its last two digits.
        while (startIndex < cArr.length && cArr[startIndex] == '0') {
            startIndex++;
        }
        return StringsKt.concatToString(cArr, startIndex, cArr.length);
    }

    @NonNull
    public static final String toHexLong(long $this$toHex) {
        if ($this$toHex == 0) {
            return "0";
        }
        // The same as toHexInt, with sixteen nibbles read from the most significant end.
        char d15 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 60) & 15)];
        char d14 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 56) & 15)];
        char d13 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 52) & 15)];
        char d12 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 48) & 15)];
        char d11 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 44) & 15)];
        char d10 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 40) & 15)];
        char d9 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 36) & 15)];
        char d8 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 32) & 15)];
        char d7 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 28) & 15)];
        char d6 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 24) & 15)];
        char d5 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 20) & 15)];
        char d4 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 16) & 15)];
        char d3 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 12) & 15)];
        char d2 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 8) & 15)];
        char d1 = ImageRequestUtils.HEX_DIGITS[(int) (($this$toHex >> 4) & 15)];
        char[] cArr = new char[16];
        cArr[0] = d15;
        cArr[1] = d14;
        cArr[2] = d13;
        cArr[3] = d12;
        cArr[4] = d11;
        cArr[5] = d10;
        cArr[6] = d9;
        cArr[7] = d8;
        cArr[8] = d7;
        cArr[9] = d6;
        cArr[10] = d5;
        cArr[11] = d4;
        cArr[12] = d3;
        cArr[13] = d2;
        cArr[14] = d1;
        cArr[15] = ImageRequestUtils.HEX_DIGITS[(int) ($this$toHex & 15)];
        int startIndex = 0;
        while (startIndex < cArr.length && cArr[startIndex] == '0') {
            startIndex++;
        }
        return StringsKt.concatToString(cArr, startIndex, cArr.length);
    }
}
