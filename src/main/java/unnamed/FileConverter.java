package unnamed;

import java.io.File;

/**
 * File 转 Uri 的转换器。
 */
public final class FileConverter implements Converter2<File, Uri2> {

    //region Converter2 方法

    @NonNull
    @Override
    public Uri2 convert(@NonNull File from, @NonNull Options options) {
        // Uses the file's path as given, so a relative File gives a relative path.
        return UriPathSegments.fromPartsDefaults("file", null, from.getPath(), null, null, null, 58, null);
    }
    //endregion
}
