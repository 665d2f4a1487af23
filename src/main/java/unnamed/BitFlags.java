/*
 * Tests, sets and clears bits in an int flag word, with fixed helpers for bits 1, 2, 4 and 8; each
 * result of setting or clearing passes through ImageExportFlag.fromRaw.
 */
package unnamed;

public final class BitFlags {
   public static final boolean hasAny(int a_flags, int a_flagsMask) {
      // True when any masked bit is set, not necessarily all: hasAny(5, 6) is true because 5 and 6
      // share bit 4.
      return (a_flags & a_flagsMask) != 0;
   }

   public static final int clearFlags(int a_flags, int a_flagsMask) {
      // ANDs with the complement of the mask, e.g. flags 0b1101 with mask 4 gives 0b1001 before
      // fromRaw.
      return ImageExportFlag.fromRaw(a_flags & (~a_flagsMask));
   }

   public static final int setFlags(int a_flags, int a_flagsMask, boolean a_enable) {
      // Enabling goes through addFlags and disabling through clearFlags, so both paths end in
      // fromRaw.
      return a_enable ? addFlags(a_flags, a_flagsMask) : clearFlags(a_flags, a_flagsMask);
   }

   public static final int addFlags(int a_flags, int a_flagsMask) {
      return ImageExportFlag.fromRaw(a_flags | a_flagsMask);
   }

   /**
    * The one-argument overloads test a single bit; the two-argument overloads of the same names
    * set or clear it.
    */
   public static final boolean applyFlag8(int a_flags) {
      return hasAny(a_flags, 8);
   }

   public static final boolean hasFlag4(int a_flags) {
      return hasAny(a_flags, 4);
   }

   public static final boolean applyFlag1(int a_flags) {
      return hasAny(a_flags, 1);
   }

   public static final boolean applyFlag2(int a_flags) {
      return hasAny(a_flags, 2);
   }

   public static final int applyFlag4(int a_flags, boolean a_enable) {
      return setFlags(a_flags, 4, a_enable);
   }

   public static final int applyFlag8(int a_flags, boolean a_enable) {
      return setFlags(a_flags, 8, a_enable);
   }

   public static final int applyFlag2(int a_flags, boolean a_enable) {
      return setFlags(a_flags, 2, a_enable);
   }

   public static final int applyFlag1(int a_flags, boolean a_enable) {
      return setFlags(a_flags, 1, a_enable);
   }
}
