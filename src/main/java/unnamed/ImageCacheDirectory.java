package unnamed;

import java.io.File;

/**
 * Resolves the image cache folder as Pictures/LoadTheImageCache under the JVM's user.home; the
 * File only names the path and never creates it.
 */
public final class ImageCacheDirectory {

    public static final File getCacheDirectory() {
        return getDefaultCacheDirectory();
    }

    public static final File getDefaultCacheDirectory() {
        return new File(System.getProperty("user.home") + File.separator + "Pictures" + File.separator + "LoadTheImageCache" + File.separator);
    }

}
