/*
 * Decides whether a named image format can be handled. png, jpeg and webp always pass, heif
 * depends on a runtime codec scan, and any other name returns false. The HEIF check requires
 * Android P or newer and an encoder advertising a HEIC image or HEVC video type. Any exception
 * during the check is reported and treated as unsupported.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import kotlin.text.StringsKt;

public final class ImageFormatSupport {
    public static final boolean isSupportedFormat(@NonNull2 String format) {
        // Matching is case-sensitive, so "PNG" or "JPG" falls to the default and returns false.
        switch (format) {
            case "png":
                return true;
            case "heif":
                return isHeifSupported();
            case "jpeg":
                return true;
            case "webp":
                return true;
            default:
                break;
        }
        return false;
    }

    public static final boolean isHeifSupported() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                LogUtil.log("HEIF is not supported on this device");
                return false;
            }
            // The scan repeats on every call and stops at the first encoder taking a HEIC or HEVC
            // type.
            MediaCodecInfo[] codecList = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
            for (MediaCodecInfo codec : codecList) {
                if (codec.isEncoder()) {
                    String[] supportedTypes = codec.getSupportedTypes();
                    for (String type : supportedTypes) {
                        // The true argument makes this comparison ignore case, unlike the format
                        // switch above.
                        if (StringsKt.equals(type, "image/vnd.android.heic", true) || StringsKt.equals(type, "video/hevc", true)) {
                            String codecName = codec.getName();
                            LogUtil.log("HEIF is supported on this device", codecName, type);
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            AppFeatures.reportException(e);
            return false;
        }
    }
}
