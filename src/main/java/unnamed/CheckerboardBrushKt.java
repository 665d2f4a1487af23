package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import androidx.annotation.IntRange;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.BrushKt;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

/**
 * <p>A checkerboard brush is provides two color brush as a checkerboard pattern.
 *
 * @param size List each block size per row and colum.(eg. 16 = 16x16 px)
 * @param colorA Background color A for drawable brush.
 * @param colorB Background color B for drawable brush.
 * @return A brush to paint background.
 */

public final class CheckerboardBrushKt {
  public static final Brush createCheckerboardBrush(
      @IntRange(from = 1) int size, long colorA, long colorB) {
    // One tile holds 2x2 blocks; size 16 gives a 32x32 bitmap that the shader repeats. size must
    // be at least 1.
    Bitmap bitmap =
        Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(ComposeJava.argb(colorA));

    Canvas canvas = new Canvas(bitmap);
    Rect rect = new Rect(0, 0, size, size);
    // colorA fills the top-left block, then, after the offset, the bottom-right block at (size,
    // size).
    canvas.drawRect(rect, paint);
    rect.offset(size, size);
    canvas.drawRect(rect, paint);

    paint.setColor(ComposeJava.argb(colorB));
    // From (size, size) this moves to the top-right block (size, 0); the next offset moves to the
    // bottom-left block (0, size).
    rect.offset(0, -size);
    canvas.drawRect(rect, paint);
    rect.offset(-size, size);
    canvas.drawRect(rect, paint);

    return BrushKt.ShaderBrush(
        new BitmapShader(
            bitmap,
            Shader.TileMode.REPEAT,
            Shader.TileMode.REPEAT));
  }

  public static Brush createCheckerboardBrushWithDefaults(int size, long colorA, long colorB,
      int value, Object thisObj) {
    // Bit 2 of value replaces colorA with white and bit 4 replaces colorB. Otherwise the given
    // colours are used.
    if ((value & 2) != 0) {
      colorA = ColorKt.Color(0xFFFFFFFF);
    }
    if ((value & 4) != 0) {
      colorB = ColorKt.Color(4293783279L);
    }
    return createCheckerboardBrush(size, colorA, colorB);
  }
}
