package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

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
            // Failure to open or read returns an empty array instead of throwing.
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

            // Reads in one call into a buffer sized by available(). An IOException yields an empty
            // array, so a failed read looks like empty content.
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            return buffer;

        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    public static String readRawResource(Context context, int resId) {
        // Decodes with the platform default charset.
        return new String(readStream(context.getResources().openRawResource(resId)));
    }
}
