/*
 * Stateless helpers reached through INSTANCE for building image requests: URL-encoding, shrinking
 * a bitmap to fit a box, PNG and Base64 conversion, lowercase hex encoding, SHA-256 hashing and
 * chained HMAC-SHA256 signing. signRequest derives a key by using its first string as the initial
 * HMAC key and each later string as data, with every result becoming the next key. sha256Hex and
 * hmacSha256 wrap failures in a checked Exception carrying the original as cause, while urlEncode
 * and encodeBitmapToBase64 rethrow what they catch unchanged.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.compose.runtime.internal.StabilityInferred;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.io.CloseableKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class ImageRequestUtils {
    public static final int DEFAULT_SIZE;

    @NonNull2
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    @NonNull2
    public static final ImageRequestUtils INSTANCE = new ImageRequestUtils();
    private static final String SIGN_HASH_ALGORITHM = "SHA-256";
    private static final String SIGN_MAC_ALGORITHM = "HmacSHA256";

    static {
        DEFAULT_SIZE = 8;
    }

    @NonNull2
    public final String urlEncode(@NonNull2 String str) {
        try {
            str.getClass();
            // URLEncoder.encode produces form encoding, so a space becomes '+' rather than %20.
            String encoded = URLEncoder.encode(str, Charsets.UTF_8.name());
            encoded.getClass();
            return encoded;
        } catch (Throwable th) {
            // The caught throwable propagates with its own type, including a checked one, without
            // being declared.
            throw sneakyThrow(th);
        }
    }

    @NonNull2
    public final Bitmap scaleDown(@NonNull2 Bitmap bitmap, int i) {
        bitmap.getClass();
        // The same bound is used for both sides, so the result fits inside an i by i square.
        return scaleToFit(bitmap, i, i);
    }

    @NonNull2
    public final Bitmap scaleToFit(@NonNull2 Bitmap bitmap, int i, int i2) {
        bitmap.getClass();
        // Each side is clamped to its limit first; a bitmap already within both limits is returned
        // as the same object.
        int targetWidth = RangesKt.coerceAtMost(bitmap.getWidth(), i);
        int targetHeight = RangesKt.coerceAtMost(bitmap.getHeight(), i2);
        if (targetWidth == bitmap.getWidth() && targetHeight == bitmap.getHeight()) {
            return bitmap;
        }
        float widthRatio = (float) targetWidth / bitmap.getWidth();
        float heightRatio = (float) targetHeight / bitmap.getHeight();
        // The smaller ratio governs so the aspect ratio is kept: a 400x200 bitmap in a 100x100 box
        // gives ratios 0.25 and 0.5, so height becomes round(200*0.25)=50 and the result is
        // 100x50.
        if (widthRatio <= heightRatio) {
            targetHeight = MathKt.roundToInt(bitmap.getHeight() * widthRatio);
        } else {
            targetWidth = MathKt.roundToInt(bitmap.getWidth() * heightRatio);
        }
        // Passing true enables bilinear filtering while scaling.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        scaled.getClass();
        return scaled;
    }

    @NonNull2
    public final String encodeBitmapToBase64(@NonNull2 Bitmap bitmap) {
        try {
            bitmap.getClass();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            String encoded;
            try {
                // PNG is lossless, so the quality value 100 does not change its output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byteArrayOutputStream.flush();
                // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output.
                encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
                encoded.getClass();
            } catch (Throwable th) {
                // closeFinally closes the stream and attaches any failure from closing to th as a
                // suppressed exception.
                CloseableKt.closeFinally(byteArrayOutputStream, th);
                throw th;
            }
            CloseableKt.closeFinally(byteArrayOutputStream, null);
            return encoded;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @NonNull2
    public final Bitmap decodeBase64ToBitmap(@NonNull2 String str) {
        str.getClass();
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException.
        byte[] decoded = Base64.decode(str, 0);
        decoded.getClass();
        Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
        // decodeByteArray returns null for bytes that are not a decodable image, and this call
        // then throws NullPointerException.
        decodedBitmap.getClass();
        return decodedBitmap;
    }

    @NonNull2
    public final String toHexString(@NonNull2 byte[] bArr) {
        bArr.getClass();
        int i = 0;
        // Two characters per byte: byte 0x3A gives '3' from the high nibble and then 'a' from the
        // low nibble.
        char[] cArr = new char[bArr.length << 1];
        for (byte b : bArr) {
            int next = i + 1;
            // Masking with 240 (0xF0) before the unsigned shift keeps sign extension of negative
            // bytes out of the index; byte -1 gives 0xF0>>>4 = 15.
            cArr[i] = HEX_DIGITS[(b & 240) >>> 4];
            i = next + 1;
            cArr[next] = HEX_DIGITS[b & 0xf];
        }
        return new String(cArr);
    }

    @NonNull2
    public final byte[] signRequest(@NonNull2 String str, @NonNull2 String str2, @NonNull2 String str3, @NonNull2 String str4) throws Exception {
        str.getClass();
        str2.getClass();
        str3.getClass();
        str4.getClass();
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        bytes.getClass();
        // Innermost call first: the UTF-8 bytes of str key an HMAC over str2, that output keys an
        // HMAC over str3, then over str4, and finally over the literal "request"; the returned 32
        // bytes are the last HMAC output.
        return hmacSha256(hmacSha256(hmacSha256(hmacSha256(bytes, str2), str3), str4), "request");
    }

    @NonNull2
    public final String sha256Hex(@Nullable String str) throws Exception {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(SIGN_HASH_ALGORITHM);
            messageDigest.getClass();
            // A null input feeds no bytes to the digest, so null and an empty string produce the
            // same hash.
            if (str != null) {
                byte[] bytes = str.getBytes(Charsets.UTF_8);
                bytes.getClass();
                messageDigest.update(bytes);
            }
            byte[] digest = messageDigest.digest();
            digest.getClass();
            return toHexString(digest);
        } catch (Exception e) {
            // Any failure, including an unavailable algorithm, is rewrapped with the original
            // exception kept as cause.
            throw new Exception("Unable to compute hash while signing request: " + e.getMessage(), e);
        }
    }

    @NonNull2
    public final byte[] hmacSha256(@Nullable byte[] bArr, @NonNull2 String str) throws Exception {
        str.getClass();
        try {
            Mac mac = Mac.getInstance(SIGN_MAC_ALGORITHM);
            // A null or empty key makes SecretKeySpec throw IllegalArgumentException, which the
            // catch below rewraps.
            mac.init(new SecretKeySpec(bArr, SIGN_MAC_ALGORITHM));
            byte[] bytes = str.getBytes(Charsets.UTF_8);
            bytes.getClass();
            byte[] signature = mac.doFinal(bytes);
            signature.getClass();
            return signature;
        } catch (Exception e) {
            throw new Exception("Unable to calculate a request signature: " + e.getMessage(), e);
        }
    }

    // Rethrows any throwable without declaring it as a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so it throws nothing itself; the original throwable
        // propagates unchanged, and the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
