package unnamed

/**
 * One frame's input for the beauty renderer: the output size, the texture and/or pixel buffer the
 * frame is in, and how the frame is set (source, camera, rotations).
 */
class GpuRenderGraph(var width: Int, var height: Int) {

    /** A frame held in a GL texture of [textureType]. */
    class PipelineOption(val textureType: FuAdmTextureFlag, private var textureId: Int) {
        fun textureId(): Int = textureId

        fun setTextureId(id: Int) {
            textureId = id
        }
    }

    /** A frame held in a pixel buffer of [format]. */
    class RenderRequestImage(val format: PixelFormat, val buffer: ByteArray?)

    /**
     * Where the frame comes from and how it is turned: [inputOrientation] and [deviceOrientation]
     * in degrees, the rotations as the renderer applies them on the way in and out.
     */
    class InputConfig(
        private var inputType: ExternalInputType = ExternalInputType.EXTERNAL_INPUT_TYPE_CAMERA,
        private var inputOrientation: Int = 0,
        private var deviceOrientation: Int = 90,
        private var cameraFacing: CameraFacing = CameraFacing.CAMERA_FRONT,
        private var inputRotation: Rotation2 = Rotation2.CCROT0,
        private var outputRotation: Rotation2 = Rotation2.CCROT0,
    ) {
        fun cameraFacing(): CameraFacing = cameraFacing

        /** Whether the frame is set up for teeth whitening; face counting is left off meanwhile. */
        private var teethWhitening = false

        fun isTeethWhitening(): Boolean = teethWhitening

        fun setTeethWhitening(enabled: Boolean) {
            teethWhitening = enabled
        }

        fun setInputType(type: ExternalInputType) {
            inputType = type
        }

        fun setCameraFacing(facing: CameraFacing) {
            cameraFacing = facing
        }

        fun setInputOrientation(degrees: Int) {
            inputOrientation = degrees
        }

        fun setDeviceOrientation(degrees: Int) {
            deviceOrientation = degrees
        }

        fun setInputRotation(rotation: Rotation2) {
            inputRotation = rotation
        }

        fun setOutputRotation(rotation: Rotation2) {
            outputRotation = rotation
        }
    }

    private var pipelineOption: PipelineOption? = null
    private var inputImage: RenderRequestImage? = null
    private var inputConfig = InputConfig()

    fun pipelineOption(): PipelineOption? = pipelineOption

    fun setPipelineOption(option: PipelineOption?) {
        pipelineOption = option
    }

    fun setInputImage(image: RenderRequestImage?) {
        inputImage = image
    }

    fun getInputConfig(): InputConfig = inputConfig

    fun setInputConfig(config: InputConfig) {
        inputConfig = config
    }
}
