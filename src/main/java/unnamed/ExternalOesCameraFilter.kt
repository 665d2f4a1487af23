/*
 * Draws camera frames that arrive as an external OES texture. While no face is detected, it draws
 * through a private texture-matrix filter that orients the image by camera facing; otherwise the
 * parent filter draws. Changing facing updates the pipeline's camera config and the inner matrix.
 * The inner filter's init, initialized, size-change and destroy steps all run from this filter's
 * overrides, each after the parent's step.
 */
package unnamed

import java.nio.FloatBuffer

/**
 * 处理相机输出的surfaceTexture数据
 * 人脸检测
 */
class ExternalOesCameraFilter(useHighPrecisionModel: Boolean = false) :
    FaceBeautyFilter2(
        fragmentShaderSource = "varying highp vec2 textureCoordinate;\n \n" +
                "uniform sampler2D inputImageTexture;\n \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}"
    ) {

    /**
     * front操作（1.相机朝向；2.旋转翻转的矩阵）
     */
    var facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
        set(value) {
            field = value
            // Maps the legacy Camera constant to CameraFacing; any value other than front becomes
            // CAMERA_BACK. The texture matrix is then refreshed to match.
            getCameraConfig().getInputConfig().setCameraFacing(when (facing) {
                android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT -> CameraFacing.CAMERA_FRONT
                else -> CameraFacing.CAMERA_BACK
            })
            updateTexMatrix()
        }

    private val matrixFilter = TextureMatrixFilter(
        vertexShader = """ 
            precision highp float;
            attribute vec4 position;
            attribute vec4 inputTextureCoordinate;
            uniform mat4 uTexMatrix;
            varying vec2 textureCoordinate;
           
            void main(){
                gl_Position = position;
                textureCoordinate = (  inputTextureCoordinate * uTexMatrix).xy;
            }
            """
    )

    /**
     * Returns copy() of the inner filter rather than the instance that drawFrame uses.
     */
    fun copyMatrixFilter(): TextureMatrixFilter {
        return matrixFilter.copy()
    }

    init {
        // 这里标识是YUV还是oes
        getCameraConfig().setPipelineOption(GpuRenderGraph.PipelineOption(FuAdmTextureFlag.FU_ADM_FLAG_EXTERNAL_OES_TEXTURE, 0))
        // The constructor's useHighPrecisionModel flag is what enables or disables face detection
        // here; with the default of false, detection is disabled.
        setFaceDetectionEnabled(useHighPrecisionModel)
    }

    override fun drawFrame(textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?) {
        // The matrix path needs both buffers. If either buffer is null, the parent draws even when
        // no face has been found.
        if (!hasFacesDetected() && cubeBuffer != null && textureBuffer != null) {
            matrixFilter.onDraw(textureId, cubeBuffer, textureBuffer)
        } else {
            super.drawFrame(textureId, cubeBuffer, textureBuffer)
        }
    }

    /**
     * The front camera gets frontCameraMatrix; any other facing gets the identity matrix.
     */
    fun updateTexMatrix() {
        if (facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrixFilter.setTexMatrix(frontCameraMatrix)
        } else {
            matrixFilter.setTexMatrix(identityMatrix)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        matrixFilter.destroy()
    }

    override fun onInit() {
        super.onInit()
        matrixFilter.onInit()
    }

    override fun onInitialized() {
        super.onInitialized()
        matrixFilter.onInitialized()
        // Runs after the inner filter is initialized, so a facing set before initialization still
        // takes effect.
        updateTexMatrix()
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        matrixFilter.onOutputSizeChanged(width, height)
    }
}
