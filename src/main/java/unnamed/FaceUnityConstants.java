/*
 * Compile-time build settings: a debug switch, build type, package names, a bundle name and
 * version code and name; no behavior.
 */
package unnamed;

public final class FaceUnityConstants {

    public static final boolean DEBUG = false;
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.faceunity.core";
    public static final String PACKAGE_NAME = "com.faceunity.core";
    public static final String BUILD_TYPE = "release";
    public static final String FACE_ALL_BUNDLE = "face_all";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
