package com.ralbenex.makeup.facewarp.decode;

/**
 * Thrown when the effect package version cannot be handled by this runtime.
 */
public final class UnsupportedFaceWarpPackageVersionException extends IllegalArgumentException {
    /**
     * The field is public and final, so callers can read the rejected version directly as well as
     * through the getter.
     */
    public final int packageVersion;

    /** Creates an exception that records the incompatible package version. */
    public UnsupportedFaceWarpPackageVersionException(int packageVersion) {
        // The message always names 1 as the only accepted version, so it must change if another
        // version becomes supported.
        super("face warp package version " + packageVersion + " is not supported; expected 1");
        this.packageVersion = packageVersion;
    }

    /** Returns the incompatible package version carried by the payload. */
    public final int getPackageVersion() {
        return packageVersion;
    }
}
