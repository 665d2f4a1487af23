/*
 * Fills a, b, c and d from container.q at offsets 0, 4, 8 and 20 of the index-th record. One
 * 4-byte buffer is shared, and header.a picks big-endian over little-endian.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IndexEntry extends wo5.c {
    public IndexEntry(final zo5 container, final wo5.b header, final long index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(header.a ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // For example, header.c of 100, header.e of 24 and index 3 put the record at 172.
        final long starttime = header.c + index * (long)header.e;
        this.a = container.q(buffer, starttime);
        this.b = container.q(buffer, starttime + 4);
        this.c = container.q(buffer, starttime + 8);
        this.d = container.q(buffer, starttime + 20);
    }
}
