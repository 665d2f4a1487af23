/*
 * Static helpers that read an asset, a raw resource or any InputStream fully into memory, with
 * readAsset and readRawResource both passing through readStream. readStream copies in 8 KB chunks
 * and closes the stream in every case.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用于读取各种资源的实用程序。
 */

public abstract class ResourceReader {

    public static byte[] readAsset(AssetManager assetManager, String path) {
        try {
            InputStream inputStream = assetManager.open(path);

            return readStream(inputStream);

        } catch (IOException e) {
            e.printStackTrace();
            // If open fails, no stream exists, so the empty array is returned here rather than by
            // readStream.
            return new byte[0];
        }
    }

    /**
     * 读取Try Catch"包装"的流。
     *
     * @param inputStream 流
     * @return 错误时的读取数据或空字节[]
     */
    public static byte[] readStream(InputStream inputStream) {
        try {
            byte[] buffer;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int read;

            // Reads until the end of the stream. An IOException yields an empty
            // array, so a failed read looks like empty content.
            buffer = new byte[8192];
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            return output.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        } finally {
            try {
                // The finally block closes the stream on success and failure alike, so callers
                // hand ownership of the stream to readStream.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String readRawResource(Context context, int resId) {
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        return new String(readStream(context.getResources().openRawResource(resId)));
    }
}
