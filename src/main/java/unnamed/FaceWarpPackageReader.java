/*
 * Parses face warp packages from a byte array, a file or a stream into a list of decoded reshape
 * mappings. parseBytes and parseFile open a stream, hand it to parseStream and close it on success
 * and on failure, rethrowing the original error. parseStream leaves the stream it receives open.
 * It reads big-endian ints through DataInputStream, checks the header, version, entry count and
 * each payload length, and decodes the payloads in order with FaceWarpDecoder.
 */
package unnamed;

import com.ralbenex.makeup.facewarp.decode.UnsupportedFaceWarpPackageVersionException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.io.CloseableKt;

import org.jetbrains.annotations.NotNull;

/**
 * Reads face warp packages: a header, a version, an entry count and then
 * length-prefixed entry payloads. Limits: 512 entries, 32 MB per payload, version 1.
 */
public final class FaceWarpPackageReader {
    public static final int HEADER_MAGIC = 1180127307;
    public static final int SUPPORTED_VERSION = 1;
    public static final int MAX_ENTRY_COUNT = 512;
    public static final int MAX_PAYLOAD_LENGTH = 33554432;

    @NotNull
    public static final FaceWarpPackageReader INSTANCE = new FaceWarpPackageReader();

    @NotNull
    public final List<ReshapeMapping> parseBytes(@NotNull byte[] data) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        List<ReshapeMapping> packEntries;
        // closeFinally closes the stream and adds any close failure to the pending error as
        // suppressed instead of replacing it.
        try {
            packEntries = parseStream(inputStream);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(inputStream, e);
            }
        }
        CloseableKt.closeFinally(inputStream, null);
        return packEntries;
    }

    @NotNull
    public final List<ReshapeMapping> parseStream(@NotNull InputStream stream) throws IOException {
        DataInputStream input = new DataInputStream(stream);
        try {
            if (input.readInt() != HEADER_MAGIC) {
                throw new IllegalArgumentException("invalid face warp package header");
            }
            int version = input.readInt();
            // Compares against the same value as SUPPORTED_VERSION. Any other version raises the
            // dedicated unsupported-version exception rather than IllegalArgumentException.
            if (version != 1) {
                throw new UnsupportedFaceWarpPackageVersionException(version);
            }
            int count = input.readInt();
            // Accepts 1 to 512 entries. Zero, negative or larger counts fall through to the
            // invalid count error below.
            if (1 <= count) {
                if (count < 513) {
                    // The count check bounds the initial list capacity before any payload is read.
                    List<ReshapeMapping> packEntries = new ArrayList<>(count);
                    for (int i = 0; i < count; ++i) {
                        int length = input.readInt();
                        // Payloads must be 1 to MAX_PAYLOAD_LENGTH bytes. Checking before
                        // allocation keeps a corrupt length from requesting a huge array.
                        if (1 > length || length >= 33554433) {
                            String str = "invalid payload length " + length;
                            throw new IllegalArgumentException(str.toString());
                        }
                        byte[] payload = new byte[length];
                        // readFully throws EOFException when fewer bytes remain than the announced
                        // length.
                        input.readFully(payload);
                        packEntries.add(FaceWarpDecoder.INSTANCE.decode(payload));
                    }
                    return packEntries;
                }
            }
            String str = "invalid entry count " + count;
            throw new IllegalArgumentException(str.toString());
        } catch (EOFException e) {
            throw new IllegalArgumentException("truncated face warp package", e);
        }
    }

    @NotNull
    public final List<ReshapeMapping> parseFile(@NotNull File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        List<ReshapeMapping> packEntries;
        try {
            packEntries = parseStream(inputStream);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(inputStream, e);
            }
        }
        CloseableKt.closeFinally(inputStream, null);
        return packEntries;
    }
}
