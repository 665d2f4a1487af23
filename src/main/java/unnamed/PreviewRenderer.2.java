package unnamed;

import android.graphics.SurfaceTexture;

public interface PreviewRenderer {


    void consume(@NonNull2 RenderInput input, int value, @Nullable3 CameraPreviewCallback previewCallback);


    void configure(int width, int height, float x, float y, int rotation);


    void startPreview();


    void stopPreview();


    void pausePreview();


    /**
     * Nullable, like the facing, camera and render target getters; callers must handle null before
     * using the result.
     */
    @Nullable3
    SurfaceTexture getSurfaceTexture();


    @Nullable3
    CameraFacing getCameraFacing();


    @Nullable3
    BaseCamera getCamera();


    int getPreviewWidth();


    int getPreviewHeight();


    void setPreviewSize(int previewWidth, int previewHeight);


    @Nullable3
    Target2 getRenderTarget();


    float getZoom();


    void setZoom(float zoom);


    void setExposure(float exposure);
}
