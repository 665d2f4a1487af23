/*
 * Decodes one 64-bit ELF program-header entry, found at programHeaderOffset + index *
 * programHeaderEntrySize and read in the file header's byte order.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EntryReader extends ElfFormat.ProgramHeader {
    public EntryReader(final ElfReader parser, final ElfFormat.FileHeader header, final long index) throws IOException {
        // Eight bytes fit the widest field read, a long.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // For example, offset 64, entry size 56 and index 2 give 176.
        final long offset = header.programHeaderOffset + index * header.programHeaderEntrySize;
        type = parser.readWord(buffer, offset);
        // Offsets 8, 16 and 40 are p_offset, p_vaddr and p_memsz in the 64-bit entry layout.
        fileOffset = parser.readLong(buffer, offset + 8L);
        virtualAddress = parser.readLong(buffer, offset + 16L);
        memorySize = parser.readLong(buffer, offset + 40L);
    }
}
