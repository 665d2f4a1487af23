package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OffsetReader extends Elf.SectionHeader {
  public OffsetReader(ElfParser fc, Elf.Header header, int i) throws IOException {
    // Four-byte buffer for a 32-bit word, ordered by the header's endianness flag. Example: table
    // offset 64, i 3, entry size 40 reads at 64+120+28 = 212.
    ByteBuffer buf = ByteBuffer.allocate(Integer.BYTES);
    buf.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    // Reads the word 28 bytes into the i-th entry of the table
    info = fc.readWord(buf, header.sectionHeaderOffset + i * header.sectionHeaderEntrySize + 28L);
  }
}
