package com.ralbenex.makeup.facewarp.decode;

/**
 * Thrown when a payload carries a face warp mapping version that is not supported.
 */
public final class UnsupportedFaceWarpMappingVersionException extends IllegalArgumentException {
    /**
     * The field is public and final, so callers can read the rejected version directly as well as
     * through the getter.
     */
    public final int mappingVersion;

    /** Creates an exception that records the incompatible mapping version. */
    public UnsupportedFaceWarpMappingVersionException(int mappingVersion) {
        // The message always names 1 as the only accepted version, so it must change if another
        // version becomes supported.
        super("face warp mapping version " + mappingVersion + " is not supported; expected 1");
        this.mappingVersion = mappingVersion;
    }

    /** Returns the incompatible mapping version carried by the payload. */
    public final int getMappingVersion() {
        return mappingVersion;
    }
}
