/*
 * Packs a non-negative id below 2^30 into one int together with a sign flag and a tag flag, and
 * re-encodes an id only when one of its fields changes. The Default variants read mask bits to
 * decide which arguments are replaced by a default or by the current value.
 */
package unnamed;

public final class IdEncoder {

		// Bit 31 carries the sign flag and bit 30 the tag flag, so the id must fit in the lower 30 bits.
		public static final int encodeId(int id, boolean flag, boolean flag2) {

				// Rejects negative ids and any id of 0x40000000 or more. Example: id 5 with both
				// flags set becomes 0xC0000005 before IdEncoding.create is called.
				if (id >= 0 && id < 0x40000000 && (id & 0x40000000) == 0) {

						if (flag) {
								id |= 0x80000000;
						}
						if (flag2) {
								id |= 0x40000000;
						}
						return IdEncoding.create(id);
				}

				// 0 is returned only if the failure helper returns instead of throwing.
				Preconditions3.fail("id 超出范围或占用保留位");
				return 0;
		}

		public static int encodeIdDefault(int id, boolean signBit, boolean tagBit, int mask, Object unused) {

				// Mask bit 4 resets tagBit to false. signBit has no default here.
				if ((mask & 4) != 0) {
						tagBit = false;
				}
				return encodeId(id, signBit, tagBit);
		}

		public static final int updateId(int id, int newId, boolean signBit, boolean tagBit) {

				// Returns the id unchanged when the id and both flags already match, so no new
				// encoding is made.
				return IdEncoding.getId(id) == newId && IdEncoding.getSignBit(id) == signBit && IdEncoding.getTagBit(id) == tagBit
						? id
						: encodeId(newId, signBit, tagBit);
		}

		public static int updateIdDefault(int id, int newId, boolean signBit, boolean tagBit, int mask, Object unused) {

				// Mask bit 1 keeps the id decoded from id, bit 2 keeps its sign bit and bit 4
				// keeps its tag bit, each in place of the argument.
				return updateId(
						id,
						(mask & 1) != 0 ? IdEncoding.getId(id) : newId,
						(mask & 2) != 0 ? IdEncoding.getSignBit(id) : signBit,
						(mask & 4) != 0 ? IdEncoding.getTagBit(id) : tagBit
				);
		}

}
