/*
 * Controls a preview renderer's lifecycle, filter, flash, mirroring, output size, overlay bitmap
 * and recording.
 */
package unnamed;

import android.graphics.Bitmap;

public interface PreviewRenderer {
    void onDestroy();

    void onPause();

    void onResume();

    void reset();

    void setFilterType(int i);

    void setFlashEnabled(boolean z);

    void setMirrored(boolean z);

    void setOutputSize(int i, int i2, int i3);

    void setOverlayBitmap(@NonNullType Bitmap bitmap);

    void startRecording();

    void stopRecording();

    void release();
}
