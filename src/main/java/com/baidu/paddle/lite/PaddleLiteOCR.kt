package com.baidu.paddle.lite

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.annotation.Size
import androidx.annotation.WorkerThread
import unnamed.AssetFileCopier
import unnamed.LibraryLinker

class PaddleLiteOCR {

    /**
     * The native handle of the OCR instance.
     * 0 indicates the OCR instance is not yet initialized.
     */
    private var nativeHandle: Long = 0

    companion object {
        /**
         * Written only inside the synchronized ensureLoaded, after the main library has loaded, so
         * a failed attempt leaves it false and the next call tries again.
         */
        @Volatile
        private var nativeLoaded = false

        internal const val detModelFile = "ch_PP-OCRv3_det_slim_infer.nb"

        internal const val recModelFile = "ch_ppocr_mobile_v2.0_rec_slim_opt.nb"

        internal const val clsModelFile = "ch_ppocr_mobile_v2.0_cls_slim_opt.nb"

        internal const val keysFile = "ppocr_keys_v1.txt"

        internal const val configFile = "config.txt"

        internal const val threadNum = 1
        internal const val powerMode = "LITE_POWER_HIGH"

        /**
         * Lazily loads the native libraries.
         */
        @Synchronized
        fun ensureLoaded(context: Context): Boolean {
            if (nativeLoaded) return true

            try {
                Log.w("PaddleLiteOCR", "Loading native libraries with ReLinker")

                // A failure to load the dependency is only logged. The outcome rests on the main
                // library load below, which throws if it cannot load.
                try {
                    // Load the dependency Paddle Lite library
                    LibraryLinker.loadLibrary(context, "paddle_light_api_shared")
                } catch (e: Throwable) {
                    Log.e("PaddleLiteOCR", "Failed to load dependency library paddle_light_api_shared", e)
                }

                // Load the main JNI library
                LibraryLinker.loadLibrary(context, "PaddleLiteOCR")

                // Set only once both load calls are done, so a later call returns early instead of
                // loading again.
                nativeLoaded = true
                Log.w("PaddleLiteOCR", "Native libraries loaded successfully")
                return true
            } catch (t: Throwable) {
                Log.e("PaddleLiteOCR", "Failed to load native libraries", t)
                return false
            }
        }
    }

    /**
     * This does not load the native libraries. If they are not loaded yet, nativeInit throws
     * UnsatisfiedLinkError, which the catch turns into false. initialize loads them first.
     */
    fun resolveAndInit(
        context: Context,
        enable: Boolean,
        @Size(min = 1) threadNum: Int = 1,
        power: String = powerMode

    ):Boolean{

        try {
            val keysFilePath= AssetFileCopier.getAssetFilePath(context, keysFile)
            // This path is passed to native code as labelDir, and the keys file path is passed as
            // keysFile.
            val realLabelPath = AssetFileCopier.getAssetFilePath(context, configFile)

            val detModelFilePath= AssetFileCopier.getAssetFilePath(context, detModelFile)
            val clsModelFilePath= AssetFileCopier.getAssetFilePath(context, clsModelFile)
            val recModelFilePath= AssetFileCopier.getAssetFilePath(context, recModelFile)
            Log.d("test_","labelRealDir: $realLabelPath\n" +
                    "detRealModelDir: $detModelFilePath\n" +
                    "clsRealModelDir: $clsModelFilePath\n" +
                    "recRealModelDir: $recModelFilePath")
                val success=
                createHandle(detModelFilePath, clsModelFilePath,recModelFilePath,realLabelPath,keysFilePath,
                    enable,
                    threadNum,
                    power)

            return success
        } catch (e: Throwable) {
            // Any Throwable from copying assets or from native init gives false, and the handle is
            // left as it was.
            e.printStackTrace()

            return false
        }


    }

    /**
     *
     * @param enable Whether to enable the OCR
     * @param threadNum Number of threads to use
     * @param power Power mode
     *
     * @return Whether the initialization is successful
     */
    @WorkerThread
    @JvmOverloads
    fun initialize(
        context: Context,
        enable: Boolean = true,
        @Size(min = 1) threadNum: Int = 1,
        power: String = powerMode

    ): Boolean {
        // Ensure native libraries are loaded
        if (!ensureLoaded(context)) {
            Log.e("PaddleLiteOCR", "Native library loading failed, cannot initialize OCR")
            return false
        }

        // 解析并初始化OCR
        return resolveAndInit(context, enable, threadNum, power)
    }

    // Release the native handle when this instance is finalized.
    fun finalize() {
        // After an explicit release the handle is zero, so this returns early and never releases
        // twice.
        release()
    }

    fun createHandle(detModelDir: String ,
                                       clsModelDir: String,
                                       recModelDir: String,
                                       labelDir:String,
                                       keysFile:String,
                                       enable: Boolean = true,
                                       @Size(min = 1) threadNum: Int = 1,
                                       power: String = powerMode
    ):Boolean{
        // Zero from nativeInit means failure, and isInitialized and recognize treat zero as not
        // ready.
        val oldHandle = nativeHandle
        nativeHandle= nativeInit(detModelDir, clsModelDir,recModelDir, labelDir, keysFile, threadNum, power, enable)
        if (oldHandle != 0L) nativeRelease(oldHandle)
        return nativeHandle!=0L
    }

    /**
     * Is the OCR instance initialized successfully?
     *
     * @return Whether is initialized successfully
     */
    fun isInitialized(): kotlin.Boolean {
        return nativeHandle != 0L
    }

    @WorkerThread
    fun recognize(
        frame: Bitmap
    ): Array<OCRResult>? {
        // Returns null without calling native code when not initialized or when the bitmap is
        // recycled.
        return nativeHandle.let { handle ->
            if(handle==0L)
                return null
            if(frame.isRecycled)
                return null
            return nativeProcess(handle ,frame)
        }
    }


    fun release():kotlin.Boolean{
        if(nativeHandle==0L)
            return false
        // The handle is cleared only when native release reports success. If it does not, the
        // handle is kept and a later release can try again.
        if (nativeRelease(nativeHandle)) {
            nativeHandle=0L
            return true
        }
        return false
    }
    /**
     * Initialize the native OCR instance.
     *
     * @param detModelDir Detection model path
     * @param recModelDir Recognition model path
     * @param enable Whether to enable the OCR
     * @param threadNum Number of threads
     * @param powerMode Power mode
     *
     * @return Returns zero when failure and other value when successful
     */
    private external fun nativeInit(
        detModelDir: String,
        classModelDir: String,
        recModelDir: String,
        labelDir: String,
        keysFile: String,
        threadNum: Int,
        powerMode: String,
        enable: Boolean,

    ): Long
    /**
     * Process input frame and return the OCR results
     *
     * @param nativeInstance Pointer of native C++ OCR instance
     * @return Recognition results for the frame
     */
    private external fun nativeProcess(
        nativeInstance: Long,
        frame: Bitmap
    ): Array<OCRResult>?

    /**
     * Destroy the native OCR instance.
     *
     * @param nativeInstance Pointer of native C++ OCR instance
     * @return Whether is released successfully
     */
    private external fun nativeRelease(nativeInstance: Long): kotlin.Boolean

}
