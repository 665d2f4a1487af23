/*
 * Removes red eye from a bitmap on the GPU. Before each draw, onDrawPre runs ML Kit face detection
 * on the bitmap and takes the first face's left and right eye landmarks. setFace then writes those
 * pixel positions and a radius into shader uniforms, and the fragment shader darkens strongly red
 * pixels inside either eye circle. onOutputSizeChanged supplies inputSize, which the shader needs
 * to turn texture coordinates into pixels. The detector is created lazily and closed by
 * onDrawAfter and onDestroy, so each detection after a draw builds a new one.
 */
package jp.co.cyberagent.android.gpuimage.filter

import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Log
import androidx.annotation.FloatRange
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.face.FaceLandmark
import jp.co.cyberagent.android.gpuimage.OnAsyncFilterListener
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.math.hypot

class GPUImageRedEyeFilter :
    GPUImageFilter(NO_FILTER_VERTEX_SHADER, RED_EYE_FILTER_FRAGMENT_SHADER),
    OnAsyncFilterListener {

    companion object {
        /**
         * The shader works in pixels, comparing coordinate times inputSize with the eye centre,
         * and it leaves the pixel unchanged when the size or radius is zero or less. removeRedEyes
         * returns false only outside the circle, so main tests the right eye only then. For
         * example, r=200, g=50, b=50, alpha 1 gives nrv 100, bluf 1 and redq 2.0, which is above
         * 0.7. Then powr becomes 0.025² ≈ 0.0006, so red drops to about 0.6, green to about 38 and
         * blue to about 25.5.
         */
        const val RED_EYE_FILTER_FRAGMENT_SHADER = """
precision highp float;
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform vec2 leftEyePoint;
uniform vec2 rightEyePoint;
uniform float eyeRadius;
uniform vec2 inputSize;

bool removeRedEyes(inout vec4 color,vec2 center,vec2 coordinate){
    float width=inputSize.x;
    float height=inputSize.y;
    if(width<=0.0||height<=0.0||eyeRadius<=0.0){
        return true;
    }
    float x=coordinate.x*width;
    float y=coordinate.y*height;
    float offsetX=x-center.x;
    float offsetY=y-center.y;
    float powRadius=eyeRadius * eyeRadius;
    float dis=offsetX*offsetX+offsetY*offsetY;
    if(dis>powRadius){
        return false;
    }
    float alpha=color.a;
    if(alpha==0.0){
        color = vec4(0.0);
        return true;
    }

    float red=color.r*alpha*255.0;
    float green=color.g*alpha*255.0;
    float blue=color.b*alpha*255.0;
    float nrv=blue+green;
    float bluf=0.0;
    if(nrv<1.0){
        nrv=1.0;
    }
    if(green>1.0){
        bluf=blue/green;
    }else{
        bluf=blue;
    }
    bluf=max(0.5,min(1.5,sqrt(bluf)));
    float redq=red/nrv*bluf;
    if(redq>0.7){
        float powr=1.775-(redq*0.75+0.25);
        if(powr<0.0){
            powr=0.0;
        }
        powr=powr*powr;
        float powb=0.5+powr*0.5;
        float powg=0.75+powr*0.25;
        red=powr*red+0.5;
        green=powg*green+0.5;
        blue=powb*blue+0.5;
        
        red = clamp(red,0.0,255.0);
        green = clamp(green,0.0,255.0);
        blue = clamp(blue,0.0,255.0);
        
        red=red/255.0/alpha;
        green=green/255.0/alpha;
        blue=blue/255.0/alpha;
        color = vec4(red,green,blue,alpha);
      
    }
   
    return true;
    
}

void main(){
    vec4 org=texture2D(inputImageTexture,textureCoordinate);
    if(!removeRedEyes(org,leftEyePoint,textureCoordinate)){
        removeRedEyes(org,rightEyePoint,textureCoordinate);
    }
    gl_FragColor=org;
}
        """
    }

    /**
     * Eye centres are stored in bitmap pixel coordinates, because the shader compares them with
     * pixel positions rather than normalised ones.
     */
    private val leftEyePoint = FloatArray(2);
    private val rightEyePoint = FloatArray(2);
    private val inputSize = FloatArray(2);
    private var leftEyePointLocation = 0;
    private var rightEyePointLocation = 0;
    private var radiusLocation = 0;
    private var inputSizeLocation = 0;
    private var _faceDetector: FaceDetector? = null;
    /**
     * This 20 is pushed at onInitialized and stays until a face result replaces it.
     */
    private var eyeRadius = 20.0f;
    private var radiusProportion = 1.0f
    /**
     * Stays 0 until a face with both eyes is found, so setRadiusProportion then falls back to the
     * minimum radius of 1.
     */
    private var eyeDistance = 0.0f

    /**
     * These record the bitmap whose detection found a face; setFace resets both to 0 when no face
     * is found, so the next draw detects again.
     */
    private var cacheKey = 0
    private var cacheHashcode = 0

    /**
     * Both the hash code and the generationId must match, so drawing new pixels into the same
     * bitmap forces a new detection.
     */
    private fun cacheIsValid(bitmap: Bitmap): Boolean {
        return cacheHashcode == bitmap.hashCode() && cacheKey == bitmap.generationId
    }

    private fun createFaceDetection(): FaceDetector {
        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
            .build()
        return FaceDetection.getClient(options)
    }

    /**
     * Turns the detector's Task callbacks into one suspend result: the first face or null, with a
     * failure also giving null instead of an exception.
     */
    private suspend fun detectFace(bitmap: Bitmap): Face? = suspendCancellableCoroutine { cont ->
        val faceDetection = getFaceDetector()
        val input = InputImage.fromBitmap(bitmap, 0)
        val result = faceDetection.process(input)
        result.addOnSuccessListener { faces ->
            Log.e("GPUImageRedEyeFilter", "faces:${faces.size}")
            if (faces.isEmpty()) cont.resume(null)
            else {
                val face = faces[0]
                this.cacheKey = bitmap.generationId
                this.cacheHashcode = bitmap.hashCode()
                cont.resume(face)
            }
        }
        result.addOnFailureListener {
            Log.e("GPUImageRedEyeFilter", "detectFace error", it)
            cont.resume(null)
        }
    }

    /**
     * The first check skips the lock once a detector exists, and the second check inside
     * synchronized keeps two callers from each creating one.
     */
    private fun getFaceDetector(): FaceDetector {
        var _faceDetector = this._faceDetector
        if (_faceDetector != null) return _faceDetector
        return synchronized(this) {
            _faceDetector = this._faceDetector
            if (_faceDetector == null) {
                _faceDetector = this.createFaceDetection()
                this._faceDetector = _faceDetector
            }
            _faceDetector!!
        }
    }

    private fun setEyeRadius(eyeRadius: Float) {
        this.eyeRadius = eyeRadius
        Log.e("GPUImageRedEyeFilter", "setEyeRadius:$eyeRadius")
        setFloat(radiusLocation, eyeRadius)
    }

    /**
     * A radius of 0 makes the shader return every pixel unchanged, so without a face the filter
     * passes the image through untouched.
     */
    private fun setFace(face: Face?) {
        if (face == null) {
            setEyeRadius(0.0f)
            cacheKey = 0
            cacheHashcode = 0
            return
        }
        val left = face.getLandmark(FaceLandmark.LEFT_EYE)?.position
        val right = face.getLandmark(FaceLandmark.RIGHT_EYE)?.position
        Log.e("GPUImageRedEyeFilter", "left:$left right:$right")
        // A face missing either eye landmark turns the effect off but keeps the cache, so this
        // bitmap is not analysed again.
        if (left == null || right == null) {
            setEyeRadius(0.0f)
        } else {
            setLeftEyePoint(left.x, left.y)
            setRightEyePoint(right.x, right.y)
            // For eyes at (100,200) and (180,260), hypot(80,60) gives a distance of 100.
            eyeDistance = hypot((left.x - right.x).toDouble(), (left.y - right.y).toDouble()).toFloat()
            // Recomputes the radius from the new eye distance using the stored proportion.
            setRadiusProportion(radiusProportion = this.radiusProportion)
        }
    }

    private fun setInputSize(width: Float, height: Float) {
        inputSize[0] = width;
        inputSize[1] = height;
        setFloatVec2(inputSizeLocation, inputSize)
    }

    private fun setLeftEyePoint(x: Float, y: Float) {
        leftEyePoint[0] = x;
        leftEyePoint[1] = y;
        setFloatVec2(leftEyePointLocation, leftEyePoint)
    }

    private fun setRightEyePoint(x: Float, y: Float) {
        rightEyePoint[0] = x;
        rightEyePoint[1] = y;
        setFloatVec2(rightEyePointLocation, rightEyePoint)
    }


    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    /**
     * Closing here means the next detection builds a fresh detector through getFaceDetector.
     */
    override suspend fun onDrawAfter(bitmap: Bitmap, scope: CoroutineDispatcher) {
        release()
    }

    override suspend fun onDrawPre(bitmap: Bitmap, scope: CoroutineDispatcher) {
        // Skip detection when the same bitmap was already analysed
        if (cacheIsValid(bitmap)) {
            return
        }
        // If detection throws, face stays null, and setFace then zeroes the radius and clears the
        // cache.
        var face: Face? = null
        try {
            face = detectFace(bitmap)
        } catch (e: Exception) {
            Log.e("GPUImageRedEyeFilter", "detectFace error", e)
        }
        setFace(face)
    }

    /**
     * Uniform locations depend on the linked program, so the setters rely on these values being
     * assigned here.
     */
    override fun onInit() {
        super.onInit()
        leftEyePointLocation = GLES20.glGetUniformLocation(program, "leftEyePoint");
        rightEyePointLocation = GLES20.glGetUniformLocation(program, "rightEyePoint");
        radiusLocation = GLES20.glGetUniformLocation(program, "eyeRadius")
        inputSizeLocation = GLES20.glGetUniformLocation(program, "inputSize")
        Log.e(
            "GPUImageRedEyeFilter",
            "leftEyePointLocation:$leftEyePointLocation rightEyePointLocation:$rightEyePointLocation radiusLocation:$radiusLocation inputSizeLocation:$inputSizeLocation"
        )

    }


    /**
     * Pushes the stored radius and eye points into the newly initialised program's uniforms.
     */
    override fun onInitialized() {
        super.onInitialized()
        setEyeRadius(this.eyeRadius);
        setLeftEyePoint(leftEyePoint[0], leftEyePoint[1]);
        setRightEyePoint(rightEyePoint[0], rightEyePoint[1]);
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        // With a width of 1000, texture coordinate 0.5 maps to pixel x 500 in the shader.
        setInputSize(width.toFloat(), height.toFloat())
        Log.e("GPUImageRedEyeFilter", "onOutputSizeChanged width:$width height:$height")
    }

    /**
     * Errors from close are ignored, and the field is set to null so the detector cannot be used
     * again after closing.
     */
    fun release() {
        try {
            _faceDetector?.close()
        } catch (e: Exception) {
        }
        _faceDetector = null
    }

    fun setRadiusProportion(@FloatRange(from = 0.0, to = 1.0) radiusProportion: Float) {
        Log.e(
            "GPUImageRedEyeFilter",
            "setRadiusProportion:$radiusProportion,eyeDistance:$eyeDistance"
        )
        this.radiusProportion = radiusProportion

        val minimum = 1.0f
        // The radius is one eighth of the eye distance, with a minimum of 1, times the proportion.
        // A distance of 100 gives 12.5, or 10 at proportion 0.8. A distance of 4 gives 0.5, which
        // is raised to 1.
        val redEyeSize = eyeDistance / 8.0f
        val lockedRedEyeSize = if (redEyeSize > minimum) redEyeSize else minimum
        setEyeRadius(lockedRedEyeSize * radiusProportion)
    }

}
