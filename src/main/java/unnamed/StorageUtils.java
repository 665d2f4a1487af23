/*
 * Reports the total size of the filesystem that holds a path, making the directory first if it
 * does not exist.
 */
package unnamed;

import android.os.StatFs;

import java.io.File;

public final class StorageUtils {
    public static final long totalBytes(@NonNull2 okio.FileSystem fileSystem, @NonNull2 okio.Path path) {
        File file = path.toFile();
        file.mkdir();
        String absolutePath = file.getAbsolutePath();
        StatFs statFs = new StatFs(absolutePath);
        // Total bytes are the block count times the block size, for example 1000 blocks × 4096 =
        // 4,096,000.
        long totalSize = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
        return totalSize;
    }
}
