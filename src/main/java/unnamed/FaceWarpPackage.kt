/*
 * Reads a package file of named reshape mappings through one random-access handle. readEntries
 * checks the package header, then walks each length-prefixed entry, reading its effect name from
 * the start of the payload and caching the entry's offset and length. readEntry later seeks back
 * to a cached offset, rechecks the length and passes the payload bytes to FaceWarpDecoder, and
 * loadEffect joins the two by name. Every method moves the same file pointer, and running past the
 * end of the file is reported as IllegalArgumentException.
 */
package unnamed

import com.ralbenex.makeup.facewarp.decode.UnsupportedFaceWarpPackageVersionException
import java.io.Closeable
import java.io.EOFException
import java.io.File
import java.io.RandomAccessFile
import kotlin.text.Charsets

class FaceWarpPackage private constructor(
    private val file: RandomAccessFile,
) : Closeable {

    /**
     * Stays null until a full parse succeeds, so a failed parse is retried on the next call.
     */
    private var entries: List<Entry>? = null

    /** Reads the entry table once and caches it for later lookups. */
    fun readEntries(): List<Entry> {
        entries?.let { return it }
        try {
            file.seek(0)
            // Package header magic
            if (file.readInt() != 1180127307) {
                throw IllegalArgumentException("invalid face warp package header")
            }

            val version = file.readInt()
            if (version != 1) {
                throw UnsupportedFaceWarpPackageVersionException(version)
            }

            val entryCount = file.readInt()
            require(entryCount in 1..512) {
                "invalid entry count $entryCount"
            }

            val entryList = ArrayList<Entry>(entryCount)
            repeat(entryCount) {
                // The offset points at the length field, not the payload. For example, the first
                // entry starts at 12, after three header ints, and with length 100 the next entry
                // starts at 116.
                val effectOffset = file.filePointer
                val mappingLength = file.readInt()
                require(mappingLength in 1..(1 shl 25)) {
                    "invalid payload length $mappingLength"
                }

                // The name sits inside the payload itself, so this read moves the pointer part way
                // into it, and the seek below realigns it.
                val effectName = readEffectName()
                entryList.add(
                    Entry(
                        effectName = effectName,
                        offset = effectOffset,
                        length = mappingLength
                    )
                )
                // Skip past the length field and the payload to the next entry
                file.seek(effectOffset + 4L + mappingLength)
            }
            entries = entryList
            return entryList
        } catch (e: EOFException) {
            throw IllegalArgumentException("truncated face warp package", e)
        }
    }

    fun readEntry(entry: Entry): ReshapeMapping {
        try {
            file.seek(entry.offset)
            val payloadLength = file.readInt()
            // Catches a file whose contents changed after the entries were cached.
            require(payloadLength == entry.length) {
                "entry length changed: ${entry.length} -> $payloadLength"
            }

            val payload = ByteArray(payloadLength)
            file.readFully(payload)
            return FaceWarpDecoder.decode(payload)
        } catch (e: EOFException) {
            throw IllegalArgumentException("truncated face warp package", e)
        }
    }

    override fun close(): Unit {
        file.close()
    }

    fun loadEffect(effectName: String): ReshapeMapping? {
        // Linear search; with duplicate names the first entry wins.
        val entry = readEntries().find { entry ->
            entry.effectName == effectName
        } ?: return null
        return readEntry(entry)
    }

    /**
     * Expects the pointer at the start of a payload and leaves it just after the name bytes.
     */
    fun readEffectName(): String {
        // Mapping payload header magic
        if (file.readInt() != 1180127824) {
            throw IllegalArgumentException("invalid mapping payload header")
        }
        // Payload version, not checked here
        file.readInt()

        val effectNameByteLength = file.readInt()
        if (effectNameByteLength !in 1..1024) {
            throw IllegalArgumentException("invalid effect name length $effectNameByteLength")
        }

        val effectNameBytes = ByteArray(effectNameByteLength)
        file.readFully(effectNameBytes)
        // Malformed UTF-8 is replaced rather than rejected.
        return String(effectNameBytes, Charsets.UTF_8)
    }

    data class Entry(
        val effectName: String,
        val offset: Long,
        val length: Int,
    )

    companion object {
        fun open(file: File): FaceWarpPackage {
            // Opens the file read-only; the caller owns the package and must close it.
            return FaceWarpPackage(RandomAccessFile(file, "r"))
        }
    }
}
