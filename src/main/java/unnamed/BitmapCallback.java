/*
 * Single-method callback through which code hands one Bitmap to a receiver.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmap(Bitmap bitmap);
}
