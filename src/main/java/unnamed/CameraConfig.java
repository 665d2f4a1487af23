/*
 * Mutable camera settings whose setters return this, so new
 * CameraConfig().setWidth(1920).setHeight(1080) builds a configuration in one expression; the
 * fields are also public for direct reads and writes.
 */
package unnamed;

import kotlin.jvm.JvmField;

public final class CameraConfig {
   @NonNull
   @JvmField
   public CameraApi cameraApi;
   @NonNull
   @JvmField
   public CameraFacing cameraFacing;
   @JvmField
   public int cameraId;
   @JvmField
   public boolean mirror;
   @JvmField
   public int width;
   @JvmField
   public int height;

   @NonNull
   public final CameraConfig setCameraApi(@NonNull CameraApi cameraApi) {
      this.cameraApi = cameraApi;
      return this;
   }

   @NonNull
   public final CameraConfig setCameraFacing(@NonNull CameraFacing cameraFacing) {
      this.cameraFacing = cameraFacing;
      return this;
   }

   @NonNull
   public final CameraConfig setCameraId(int cameraId) {
      this.cameraId = cameraId;
      return this;
   }

   @NonNull
   public final CameraConfig setWidth(int width) {
      this.width = width;
      return this;
   }

   @NonNull
   public final CameraConfig setHeight(int height) {
      this.height = height;
      return this;
   }

   @NonNull
   public final CameraConfig setMirror(boolean mirror) {
      this.mirror = mirror;
      return this;
   }

   /**
    * Defaults are the CAMERA1 API, the front camera and 1280x720; cameraId starts at -1 rather
    * than 0, and mirror keeps Java's default of false.
    */
   public CameraConfig() {
      this.cameraApi = CameraApi.CAMERA1;
      this.cameraFacing = CameraFacing.CAMERA_FRONT;
      this.cameraId = -1;
      this.width = 1280;
      this.height = 720;
   }
}
