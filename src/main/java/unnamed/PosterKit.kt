/*
 * Renders a poster from a photo and a template image. It detects faces in the photo and registers
 * the chosen face's landmarks with the face engine. It then detects a face in the template,
 * registers that one too, and renders the template with the photo texture through a GPU render
 * graph. The ready flag means a photo face is registered, and templateLoaded means a template face
 * is registered. processPoster runs only when both hold. Face status, the template face count and
 * the output texture go back through the listener. The texture calls need a current GL context on
 * the calling thread.
 */
package unnamed

import android.graphics.Bitmap
import android.opengl.GLES20

/**
 * 海报渲染引擎
 */
class PosterKit private constructor() {
    companion object {

        private const val TAG = "KIT_FUPosterKit"

        /**
         * Volatile so that a thread passing the unlocked check in create sees a fully built
         * instance.
         */
        @Volatile
        private var instance: PosterKit? = null

        /**
         * Returns the single shared instance and creates it under a lock on the first call. Every
         * call, even on an existing instance, replaces the listener and loads the bundle into the
         * face engine again.
         */
        @JvmStatic
        fun create(bundle: BundleInfo, posterListener: PosterListener): PosterKit {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = PosterKit()
                    }
                }
            }
            instance!!.apply {
                handleData = bundle
                listener = posterListener
                launchHandleData(bundle)
            }
            return instance!!
        }
    }

    private val faceEngine by lazy {
        AppContainer.getInstance().getFaceEngine()
    }

    private val config by lazy {
        RenderKitManager.getInstance()
    }

    private val renderer by lazy {
        BeautyConfigHolder.getInstance()
    }

    private lateinit var handleData: BundleInfo

    private var listener: PosterListener? = null

    /**
     * Written only by setImageSize and read by computeLayout; they stay 0 until a caller sets
     * them.
     */
    private var imageWidth = 0  // 原始图像宽高
    private var imageHeight = 0
    private var templatePath: String? = null
    private var templateData: ByteArray? = null
    private var photoNv21: ByteArray? = null
    private var photoBytes: ByteArray? = null
    private var textureId = 0
    /**
     * True only when loadPhotoPath created textureId. loadPhoto then deletes that texture before
     * taking a new one, and a texture supplied by the caller is left alone.
     */
    private var ownsTexture = false

    /**
     * Texture from the last render attempt in processPoster, or 0 if the render returned none;
     * deleted in release.
     */
    private var outputTextureId = 0

    private var offsetX = 0  // 偏移量
    private var offsetY = 0

    private var ready = false
    /**
     * Set when the last photo had several faces; it stays set until the next photo load or
     * release, so selectFace can be called repeatedly.
     */
    private var multiFace = false
    private var templateLoaded = false

    /**
     * Defaults are overwritten by each loaded template and size the render graph.
     */
    var templateWidth = 720  // 模板图原始尺寸
    var templateHeight = 1280
    private var scale = 1.0
    var posterWidth = 720  // 照片尺寸
    var posterHeight = 1280
    /**
     * scaleFactor and the offsets are set by computeLayout and applied in transformPoints; release
     * resets them.
     */
    private var scaleFactor = 1f // 缩放因子

    /**
     * 加载Bitmap 方式的入参
     * @param bitmap Bitmap
     * @param textureId Int
     */
    fun renderBitmap(bitmap: Bitmap, textureId: Int, templatePath: String, scale: Double) {
        // Stored before the photo is loaded so that selectFace can reuse the path and scale after
        // a multi-face result.
        this.templatePath = templatePath
        this.scale = scale

        loadPhoto(bitmap, textureId)
        // Cleared because loadTemplate returns early on a missing bitmap without setting the flag,
        // which would otherwise keep an earlier success.
        templateLoaded = false
        if (ready) {
            loadTemplate(templatePath, scale)
            if (templateLoaded) {
                processPoster()
            }
        }
    }

    private fun launchHandleData(data: BundleInfo) {
        faceEngine.loadBundle(EffectContext(data))
    }

    /**
     * 图片地址路径方式的入参
     * @param photoPath String
     * @param templatePath String
     * @param scale Double
     */
    fun renderPath(photoPath: String, templatePath: String, scale: Double) {
        // Same flow as renderBitmap, except that the photo texture is created here and owned by
        // this class.
        this.templatePath = templatePath
        this.scale = scale

        loadPhotoPath(photoPath)
        templateLoaded = false
        if (ready) {
            loadTemplate(templatePath, scale)
            if (templateLoaded) {
                processPoster()
            }
        }
    }

    /**
     * Does nothing unless the last photo had several faces. index picks among the rectangles sent
     * with POSTER_RIGHT_FACE, in the same order. It then registers that face, sets ready and
     * renders if a template path is stored.
     */
    fun selectFace(index: Int) {
        if (multiFace) {
            val faceData = FloatArray(150)
            faceEngine.getFaceLandmarks(index, faceData)
            faceEngine.setPhotoFace(posterWidth, posterHeight, photoBytes!!, faceData)
            ready = true
            templatePath?.let { path ->
                loadTemplate(path, scale)
                if (templateLoaded) {
                    processPoster()
                }
            }
        }
    }

    fun deleteTexture() {
        if (textureId != 0) {
            // Deletes the current photo texture whoever created it, then zeroes the id.
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
            textureId = 0
        }
    }

    fun setImageSize(w: Int, h: Int) {
        this.imageWidth = w
        this.imageHeight = h
    }

    fun computeLayout(viewW: Int, viewH: Int) {
        // Compares the image aspect with the view aspect. For an image of 1000x500 and a view of
        // 500x500, the ratio is 2, so scaleFactor = 500/500 = 1 and offsetX = (1000 - 500)/2 =
        // 250. The view then covers the centred 500-pixel band of the image.
        val aspectRatio = imageWidth.toFloat() * viewH / imageHeight /viewW

        // 按比例缩放并居中
        if (aspectRatio > 1) {
            offsetY = 0
            scaleFactor = imageHeight.toFloat() / viewH
            offsetX = ((imageWidth - scaleFactor * viewW) / 2f).toInt()
        } else if (aspectRatio < 1) {
            offsetX = 0
            scaleFactor = imageWidth.toFloat() / viewW
            offsetY = ((imageHeight - scaleFactor * viewH) / 2f).toInt()
        } else {
            offsetX = 0
            offsetY = 0
            scaleFactor = imageWidth.toFloat() / viewW
        }
    }

    /**
     * Maps two x,y points (input[0..3]) by scaling and adding the offsets; input needs at least
     * four values and extra entries are dropped.
     */
    fun transformPoints(input: FloatArray): FloatArray = floatArrayOf(
        input[0] * scaleFactor + offsetX,
        input[1] * scaleFactor + offsetY,
        input[2] * scaleFactor + offsetX,
        input[3] * scaleFactor + offsetY
    )

    /**
     * 加载照片数据
     * @param bitmap 示例输入的 color 数据，类型：Bitmap
     */
    private fun loadPhoto(bitmap: Bitmap, textureId: Int) {
        if (ownsTexture) deleteTexture()
        // Cleared because the incoming texture belongs to the caller unless loadPhotoPath sets the
        // flag afterwards.
        ownsTexture = false
        this.textureId = textureId
        posterWidth = bitmap.width
        posterHeight = bitmap.height
        // The photo size acts as the view here, measured against imageWidth and imageHeight from
        // setImageSize.
        computeLayout(posterWidth, posterHeight)

        photoBytes = BitmapUtil.toByteArray(bitmap)
        // The NV21 copy is used for face detection, while the raw bytes from toByteArray go to
        // setPhotoFace.
        photoNv21 = ImageConverter.bitmapToNv21(posterWidth, posterHeight, bitmap, false)
        var count = 0
        // Up to 50 attempts, resetting the detector before each; it stops at the first non-zero
        // count, otherwise count stays 0.
        for (i in 0 until 50) {
            renderer.resetDetection()
            count = renderer.detectFaces(photoNv21!!, PixelFormat.FU_FORMAT_NV21_BUFFER, posterWidth, posterHeight, 0)
            if (count > 0) {
                break
            }
        }

        // Cleared first, so every outcome except one upright face leaves the photo unusable for
        // rendering.
        ready = false
        when (count) {
            0 -> {
                listener?.onFaceResult(PosterFaceStatus.POSTER_ERROR_NO_FACE)
                multiFace = false
            }

            1 -> {
                // A rotated single face is rejected while ready stays false.
                if (faceEngine.isFaceRotated()) {
                    listener?.onFaceResult(PosterFaceStatus.POSTER_ERROR_ROTATE_FACE)
                    multiFace = false
                    return
                }
                val faceData = FloatArray(150)
                faceEngine.getFaceLandmarks(0, faceData)
                faceEngine.setPhotoFace(posterWidth, posterHeight, photoBytes!!, faceData)
                ready = true
            }

            else -> {
                // With several faces, ready stays false and the listener gets one mapped rectangle
                // per face, so the caller can choose an index for selectFace.
                multiFace = true
                listener?.onFaceResult(PosterFaceStatus.POSTER_RIGHT_FACE, collectFaces(count))
            }
        }
    }

    private fun collectFaces(count: Int): ArrayList<FloatArray> {
        val faceList = ArrayList<FloatArray>()
        for (i in 0 until count) {
            // Rectangle of face i, converted to floats and mapped through transformPoints.
            val raw = faceEngine.getFaceRect(i, 0)
            faceList.add(transformPoints(ArrayUtil.toFloatArray(raw)))
        }
        return faceList
    }

    /**
     * 以地址路径的方式加载照片数据
     * @param path String
     */
    private fun loadPhotoPath(path: String) {
        val bitmap = BitmapUtil.decodeFile(path, 720)
        // The current photo texture is deleted before a new one is created from the decoded
        // bitmap.
        deleteTexture()
        loadPhoto(bitmap, GlUtils.createTexture(bitmap))
        // Set after loadPhoto because loadPhoto clears it; the next photo load then deletes this
        // texture.
        ownsTexture = true
    }

    /**
     * Logs and returns on a null bitmap. Otherwise it runs the same 50-attempt detection on the
     * template, registers face 0 with the given scale and sets templateLoaded. If no face is
     * found, the listener gets the count, which is 0 there.
     */
    fun loadTemplate(path: String, scale: Double) {
        val bitmap = BitmapUtil.loadBitmap(AppEnvironment.getContext(), path)
        if (bitmap == null) {
            DebugConfig.logError(TAG, "loadTemplateData failed TemplateData path:$path")
            return
        }
        templateWidth = bitmap.width
        templateHeight = bitmap.height
        // The raw bytes go to setTemplateFace, while the NV21 copy is used for detection and as
        // render input.
        val byteData = BitmapUtil.toByteArray(bitmap)
        templateData = ImageConverter.bitmapToNv21(
            templateWidth, templateHeight, bitmap
        )

        var count = 0
        for (i in 0 until 50) {
            renderer.resetDetection()
            count = renderer.detectFaces(templateData!!, PixelFormat.FU_FORMAT_NV21_BUFFER, templateWidth, templateHeight, 0)
            if (count > 0) {
                break
            }
        }

        templateLoaded = if (count > 0) {
            val faceData = FloatArray(150)
            faceEngine.getFaceLandmarks(0, faceData)
            faceEngine.setFaceScale(scale)
            faceEngine.setTemplateFace(templateWidth, templateHeight, byteData, faceData)
            true
        } else {
            listener?.onTemplateFaceResult(count)
            false
        }
    }

    /**
     * 重新加载模板
     * @param templatePath 指定路径
     * @param scale 人脸缩放系数
     */
    fun reloadTemplate(templatePath: String, scale: Double) {
        // Needs a registered photo face; otherwise it logs and leaves the template state
        // untouched.
        if (!ready) {
            DebugConfig.logError(TAG, "please renderPoster first")
            return
        }
        templateLoaded = false
        loadTemplate(templatePath, scale)
        if (templateLoaded) {
            processPoster()
        }
    }

    /**
     * 处理海报
     */
    private fun processPoster() {
        if (!ready || !templateLoaded) {
            return
        }

        // The output is sized to the template, with the photo supplied as a texture and the
        // template as NV21 bytes.
        val graph = GpuRenderGraph(templateWidth, templateHeight)
        graph.setPipelineOption(
            GpuRenderGraph.PipelineOption(
                FuAdmTextureFlag.FU_ADM_FLAG_COMMON_TEXTURE,
                textureId
            )
        )

        graph.setInputImage(
            GpuRenderGraph.RenderRequestImage(
                PixelFormat.FU_FORMAT_NV21_BUFFER,
                templateData
            )
        )
        graph.setInputConfig(
            GpuRenderGraph.InputConfig(
                ExternalInputType.EXTERNAL_INPUT_TYPE_IMAGE,
                0,
                90,
                CameraFacing.CAMERA_FRONT,
                Rotation2.CCROT0_FLIPVERTICAL,
                Rotation2.CCROT0_FLIPVERTICAL
            )
        )

        var success = false
        // 0..50 is inclusive, so up to 51 renders run, stopping once the renderer reports a face.
        // outputTextureId keeps the last render's texture even when no face was seen.
        for (i in 0..50) {
            outputTextureId = AppContainer.getInstance().render(graph, 1).getTexture()?.getTextureId() ?: 0
            if (renderer.getFaceCount() > 0) {
                success = true
                break
            }
        }

        // success is false when no attempt saw a face, but the texture id is still passed on.
        listener?.onPosterResult(success, outputTextureId)
    }

    /**
     * Clears the photo, template and layout state and the listener, then deletes both textures. It
     * switches the renderer back to video mode and unloads the face bundle. The singleton
     * survives, and a later create sets a new listener and loads a bundle again.
     */
    fun release() {
        photoBytes = null
        photoNv21 = null
        templateData = null
        scaleFactor = 1f
        offsetX = 0
        offsetY = 0
        ready = false
        multiFace = false
        templateLoaded = false
        listener = null

        if (textureId != 0) {
            GlUtils.deleteTextures(intArrayOf(textureId))
            textureId = 0
        }
        if (outputTextureId != 0) {
            GlUtils.deleteTextures(intArrayOf(outputTextureId))
            outputTextureId = 0
        }
        renderer.setMediaType(MediaType3.VIDEO)
        renderer.setPosterType(PosterType.VIDEO)

        AppContainer.getInstance().getFaceEngine().unloadBundle()
    }
}
