/*
 * Loads text resources by name, preferring a copy under an app directory and falling back to
 * bundled assets. Both lookups pass the requested path through ResourceNames.resolve, and the
 * directory strings are mutable statics, so changing them redirects later loads.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TextFileLoader {
    @Retention(RetentionPolicy.SOURCE)
    public @interface LibraryTag {
        String libraryName = "BackGroundLib";
        String maskKey = "mask";
    }

    public static String rootDir = ".j/.s";
    // 默认资源目录
    public static String assetPrefix = "j/s";
    public static String backupDir = ".d/.i/.m";

    public static String loadText(@NonNull String subPath) {
        File resFile = new File(CacheFileUtils.getAppFile(rootDir), ResourceNames.resolve(subPath));
        // An existing but empty file yields "" and wins; only a missing or unreadable file falls
        // back to the asset.
        if (resFile.exists()) {
            String text = readFileOrNull(resFile);
            if (text != null) {
                return text;
            }
        }
        return AssetResUtils.readAssetString(assetPrefix + "/" + ResourceNames.resolve(subPath));
    }

    @NonNull
    public static String readFile(File file) {
        String text = readFileOrNull(file);
        return text == null ? "" : text;
    }

    private static String readFileOrNull(File file) {
        StringBuilder json = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while (reader.ready()) {
                // Lines are joined with no separators, so "a\nb" reads back as "ab".
                json.append(reader.readLine());
            }
            return json.toString();
        } catch (Exception ignored) {
            return null;
        }
    }
}
