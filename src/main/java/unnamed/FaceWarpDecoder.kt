/*
 * Reads a mapping payload front to back in one pass. Each count is checked against the payload
 * size before arrays are allocated, and running out of data becomes an IllegalArgumentException.
 */
package unnamed

import com.ralbenex.makeup.facewarp.decode.UnsupportedFaceWarpMappingVersionException
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.EOFException

/**
 * Decodes one face-warp mapping payload of a face-warp package. All numbers are big-endian:
 * header magic, version (1), effect name (length, UTF-8 bytes), strength mode and face region
 * (enum ordinals), point count, calibration face count, sample count, then per sample its
 * strength, pointCount x,y deltas and pointCount confidences.
 */
object FaceWarpDecoder {
    const val PAYLOAD_MAGIC = 1180127824
    const val SUPPORTED_VERSION = 1
    /**
     * Bounds the name buffer that is allocated from a length read off the payload.
     */
    private const val MAX_NAME_LENGTH = 1024

    fun decode(payload: ByteArray): ReshapeMapping {
        val input = DataInputStream(ByteArrayInputStream(payload))
        try {
            if (input.readInt() != PAYLOAD_MAGIC) {
                throw IllegalArgumentException("invalid mapping payload header")
            }
            val version = input.readInt()
            if (version != SUPPORTED_VERSION) {
                throw UnsupportedFaceWarpMappingVersionException(version)
            }
            val nameLength = input.readInt()
            require(nameLength in 1..MAX_NAME_LENGTH) { "invalid effect name length $nameLength" }
            val nameBytes = ByteArray(nameLength)
            input.readFully(nameBytes)
            val effectName = String(nameBytes, Charsets.UTF_8)

            // getOrNull turns an out-of-range ordinal, negative ones included, into null and so
            // into an IllegalArgumentException instead of an index exception.
            val strengthMode = StrengthMode.entries.getOrNull(input.readInt())
                ?: throw IllegalArgumentException("invalid strength mode")
            val region = FaceRegion.entries.getOrNull(input.readInt())
                ?: throw IllegalArgumentException("invalid face region")
            val pointCount = input.readInt()
            // A loose bound of one 4-byte value per point: a 100-byte payload allows at most 25
            // points.
            require(pointCount > 0 && pointCount <= payload.size / 4) { "invalid point count $pointCount" }
            val calibrationFaceCount = input.readInt()
            val sampleCount = input.readInt()
            // Each sample takes 12 bytes per point (an x delta, a y delta and a confidence, 4
            // bytes each), and toLong keeps the product from overflowing Int. With 10 points and a
            // 1000-byte payload, at most 8 samples pass (960 bytes).
            require(sampleCount > 0 && sampleCount.toLong() * pointCount * 12 <= payload.size) {
                "invalid sample count $sampleCount"
            }
            val samples = List(sampleCount) {
                val strength = input.readInt()
                val deltas = FloatArray(pointCount * 2) { input.readFloat() }
                val confidences = FloatArray(pointCount) { input.readFloat() }
                PointDeltas(strength, deltas, confidences)
            }
            // The strength mode is stored as calibration and the region as settings. Any bytes
            // after the last sample are ignored.
            return ReshapeMapping(
                schemaVersion = version,
                effectName = effectName,
                calibration = strengthMode,
                settings = region,
                pointCount = pointCount,
                calibrationFaceCount = calibrationFaceCount,
                samples = samples,
            )
        } catch (e: EOFException) {
            // A payload that passes the size checks can still end early, because the per-sample
            // strength ints are not counted in them. Such a payload ends up here.
            throw IllegalArgumentException("truncated face warp mapping payload", e)
        }
    }
}
