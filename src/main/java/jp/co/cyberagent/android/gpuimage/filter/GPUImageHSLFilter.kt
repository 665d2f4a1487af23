/*
 * Applies per-hue-band colour adjustment to an image on the GPU. Eight bands (red through purple)
 * each hold a tint, saturation and lightness offset, and the fragment shader adds these to pixels
 * whose hue falls in that band. Callers change values through changeHSLValue, read them back with
 * getHSLValue, and snapshot or restore them with rememberCurrentHSLValue and resetAllToCacheValue.
 * A change edits the shared HSLValue objects in hslValueList and then queues an upload through
 * runOnDraw, so GL calls happen on the draw thread. onInit must have stored each band's uniform
 * locations into its HSLValue before any upload writes them.
 */
package jp.co.cyberagent.android.gpuimage.filter

import android.opengl.GLES20
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * The vertex shader only passes position and texture coordinate through. All colour work is in
 * HSL_FRAGMENT_SHADER, which converts each texel to HSL, applies the band offsets, converts back
 * and keeps the original alpha.
 */
open class GPUImageHSLFilter : GPUImageFilter(
    "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
    HSL_FRAGMENT_SHADER
) {

    /**
     * Per-band state. Stride, flag, upperBound and lowerBound are uploaded as the band's vec4
     * specification uniform, and tint, saturation and lightness form the vec3 modification
     * uniform. Tint is stored already multiplied by stride and lightness already multiplied by
     * 0.1, so the stored numbers are shader units, not slider units. The two location fields stay
     * 0 until onInit fills them.
     */
    data class HSLValue(
        var stride: Float,
        var flag: Float,
        var upperBound: Float,
        var lowerBound: Float,
        var tint: Float,
        var saturation: Float,
        var lightness: Float,
        var specificationUniformLocation: Int = 0,
        var modificationUniformLocation: Int = 0
    )

    /**
     * Holds colour strings for one band; hslColorList keeps one per band in HSLType order, and
     * nothing in this class reads them.
     */
    data class HSLColor(
        var color: String,
        var tintStartColor: String,
        var tintEndColor: String,
        var saturationStartColor: String,
        var saturationEndColor: String,
        var lightnessStartColor: String,
        var lightnessEndColor: String
    )


    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    @Target(
        AnnotationTarget.PROPERTY,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.TYPE
    )
    /**
     * Source-only annotation whose constants are indices into hslValueList and hslColorList. The
     * constant order must match the list order, because changeHSLValue and getHSLValue index the
     * lists directly.
     */
    annotation class HSLType {
        companion object {
            const val RED = 0
            const val ORANGE = 1
            const val YELLOW = 2
            const val GREEN = 3
            const val LIGHT_BLUE = 4
            const val BLUE = 5
            const val DARK_PURPLE = 6
            const val PURPLE = 7
        }
    }


    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    @Target(
        AnnotationTarget.PROPERTY,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.TYPE
    )
    /**
     * Selects which of tint, saturation or lightness changeHSLValue writes and getHSLValue reads;
     * any other value is ignored by the write and reads back as 0.
     */
    annotation class HSLModificationMode {
        companion object {
            const val TINT = 0
            const val SATURATION = 1
            const val LIGHTNESS = 2
        }
    }


    /**
     * Location of the screen vec2 uniform, set in onInit and written with the output width and
     * height on each resize.
     */
    private var screen = 0

    /**
     * The per-band location fields are only written in onInit. Each pair is also copied into its
     * HSLValue, and the upload functions read the locations from there.
     */
    private var hslSpecificationRed = 0
    private var hslModificationRed = 0
    /**
     * Band defaults start with zero tint, saturation and lightness, so the filter leaves the image
     * unchanged until a value is set. For red, stride 30 means a slider value of 1 shifts hue by
     * 30 degrees.
     */
    private val redHSLValue = HSLValue(
        30F,
        0F,
        61F,
        0F,
        0F,
        0F, 0F
    )

    private var hslSpecificationOrange = 0
    private var hslModificationOrange = 0
    private val orangeHSLValue = HSLValue(
        30F,
        32F,
        61F,
        0F,
        0F,
        0F, 0F
    )

    private var hslSpecificationYellow = 0
    private var hslModificationYellow = 0
    private val yellowHSLValue = HSLValue(
        60F,
        61F,
        135F,
        32F,
        0F,
        0F, 0F
    )

    private var hslSpecificationGreen = 0
    private var hslModificationGreen = 0
    private val greenHSLValue = HSLValue(
        70F,
        135F,
        183F,
        61F,
        0F,
        0F, 0F
    )

    private var hslSpecificationLightBlue = 0
    private var hslModificationLightBlue = 0
    private val lightBlueHSLValue = HSLValue(
        70F,
        180F,
        240F,
        135F,
        0F,
        0F, 0F
    )

    private var hslSpecificationBlue = 0
    private var hslModificationBlue = 0
    private val blueHSLValue = HSLValue(
        60F,
        240F,
        280F,
        180F,
        0F,
        0F, 0F
    )

    private var hslSpecificationDarkPurple = 0
    private var hslModificationDarkPurple = 0
    private val darkPurpleHSLValue = HSLValue(
        40F,
        280F,
        300F,
        240F, 0F, 0F, 0F
    )

    private var hslSpecificationPurple = 0
    private var hslModificationPurple = 0
    private val purpleHSLValue = HSLValue(
        60F,
        300F,
        360F,
        280F, 0F, 0F, 0F
    )

    /**
     * This order defines the band index used by HSLType, rememberCurrentHSLValue and
     * resetAllToCacheValue, and the order of writes in uploadAllHSLValues.
     */
    private val hslValueList = mutableListOf(
        redHSLValue, orangeHSLValue, yellowHSLValue, greenHSLValue,
        lightBlueHSLValue, blueHSLValue, darkPurpleHSLValue, purpleHSLValue
    )

     private val redHSLColor = HSLColor(
        "#ff0000",
        "#ffd900fa",
        "#ffdb842e",
        "#FFFFD4D4",
        "#FFFF4141",
        "#FFE0E0E0",
        "#FFFF9595"
    )

    private val orangeHSLColor = HSLColor(
        "#db842e",
        "#ffff0000",
        "#fff7e536",
        "#FFFFD7AE",
        "#FFFF9D3A",
        "#FFDEDEDE",
        "#FFFFBD7A"
    )

    private val yellowHSLColor = HSLColor(
        "#f7e536",
        "#ffff7b00",
        "#ff87bb4f",
        "#FFF1ECD4",
        "#FFFFDC4D",
        "#FFD6D6D6",
        "#FFFFE98F"
    )

    private val greenHSLColor = HSLColor(
        "#87bb4f",
        "#fff7e536",
        "#ff7ad6eb",
        "#FFC5DEC0",
        "#FF49E528",
        "#FFE5E5E5",
        "#FF89E178"
    )

    private val lightBlueHSLColor = HSLColor(
        "#7ad6eb",
        "#ff87bb4f",
        "#ff44559f",
        "#FFB1DADB",
        "#FF61E6E8",
        "#FFDCDCDC",
        "#FF7EFCFE"
    )

    private val blueHSLColor = HSLColor(
        "#44559f",
        "#ff7ad6eb",
        "#ff8e00fa",
        "#FFAEC1DD",
        "#FF2A7DF6",
        "#FFDFDFDF",
        "#FF74ACFF"
    )

    private val darkPurpleHSLColor = HSLColor(
        "#8e00fa",
        "#ff44559f",
        "#ffd900fa",
        "#FFDDC7F7",
        "#FFA660FF",
        "#FFD6D6D6",
        "#FFBB87FC"
    )


    private val purpleHSLColor = HSLColor(
        "#d900fa",
        "#ff8e00fa",
        "#ffff0000",
        "#FFC5C5C5",
        "#FFF458E8",
        "#FFE3E3E3",
        "#FFF458E8"
    )

    /**
     * Public, mutable list in the same band order as hslValueList.
     */
    val hslColorList = mutableListOf(
        redHSLColor, orangeHSLColor, yellowHSLColor, greenHSLColor,
        lightBlueHSLColor, blueHSLColor, darkPurpleHSLColor, purpleHSLColor
    )


    /**
     * Queues an upload of all eight bands for the next draw, for use after bulk changes that touch
     * more than one band.
     */
    private fun transformUniformData() {
        runOnDraw {
            uploadAllHSLValues(this)
        }
    }

    /**
     * Converts a slider value into shader units for one band and queues its upload. A type outside
     * 0..7 throws from the list index; an unknown mode changes nothing but still queues an upload.
     */
    fun changeHSLValue(type: Int, mode: Int, value: Float) {
        val hSLValue = hslValueList[type]
        when (mode) {
            // Example: value 0.5 on green (stride 70) stores tint 35, which the shader adds as 35
            // degrees of hue.
            HSLModificationMode.TINT -> hSLValue.tint = value * hSLValue.stride
            // Saturation is passed through unscaled; the shader adds it and then clamps the sum at
            // 0 from below.
            HSLModificationMode.SATURATION -> hSLValue.saturation = value
            // Example: value 1 stores 0.1, which is added directly to the pixel's lightness; in
            // the shader, lightness runs from 0 to 1.
            HSLModificationMode.LIGHTNESS -> hSLValue.lightness = value * 0.1F
        }
        changeHSLValue(hSLValue)

    }

    /**
     * Returns the same text as toString: the data-class form of every band.
     */
    fun getDebugInfo(): String {
        return this.toString()
    }

    /**
     * Inverts the scaling in changeHSLValue so a UI gets its slider value back. For example, green
     * tint 35 / stride 70 returns 0.5. Unknown modes return 0.
     */
    fun getHSLValue(type: Int, mode: Int): Float {

        val hSLValue = hslValueList[type]
        return when (mode) {
            HSLModificationMode.TINT -> hSLValue.tint / hSLValue.stride
            HSLModificationMode.SATURATION -> hSLValue.saturation
            HSLModificationMode.LIGHTNESS -> hSLValue.lightness / 0.1F
            else -> 0F
        }

    }

    override fun toString(): String {
        return hslValueList.toString()
    }

    /**
     * Returns true as soon as one band has a non-zero tint, saturation or lightness; stride and
     * the bounds are not considered.
     */
    fun hasChanges(): Boolean {
        hslValueList.forEach { hSLValue ->
            if (hSLValue.tint != 0F || hSLValue.saturation != 0F || hSLValue.lightness != 0F) {
                return true
            }
        }
        return false
    }

    /**
     * Looks up every uniform location after super.onInit has built the program, since the lookups
     * need that program. Uploads rely on the locations stored here, which is why they call
     * ifNeedInit first.
     */
    override fun onInit() {
        super.onInit()
        screen = GLES20.glGetUniformLocation(program, "screen")
        hslSpecificationRed =
            GLES20.glGetUniformLocation(program, "hslSpecificationRed")
        hslModificationRed =
            GLES20.glGetUniformLocation(program, "hslModificationRed")

        // Copying the locations into the HSLValue lets uploadHSLValue work from the HSLValue
        // alone, without knowing which band it belongs to.
        redHSLValue.specificationUniformLocation = hslSpecificationRed
        redHSLValue.modificationUniformLocation = hslModificationRed

        hslSpecificationOrange =
            GLES20.glGetUniformLocation(program, "hslSpecificationOrange")
        hslModificationOrange =
            GLES20.glGetUniformLocation(program, "hslModificationOrange")

        orangeHSLValue.specificationUniformLocation = hslSpecificationOrange
        orangeHSLValue.modificationUniformLocation = hslModificationOrange

        hslSpecificationYellow =
            GLES20.glGetUniformLocation(program, "hslSpecificationYellow")
        hslModificationYellow =
            GLES20.glGetUniformLocation(program, "hslModificationYellow")

        yellowHSLValue.specificationUniformLocation = hslSpecificationYellow
        yellowHSLValue.modificationUniformLocation = hslModificationYellow

        hslSpecificationGreen =
            GLES20.glGetUniformLocation(program, "hslSpecificationGreen")
        hslModificationGreen =
            GLES20.glGetUniformLocation(program, "hslModificationGreen")

        greenHSLValue.specificationUniformLocation = hslSpecificationGreen
        greenHSLValue.modificationUniformLocation = hslModificationGreen

        hslSpecificationLightBlue =
            GLES20.glGetUniformLocation(program, "hslSpecificationLightBlue")
        hslModificationLightBlue =
            GLES20.glGetUniformLocation(program, "hslModificationLightBlue")

        lightBlueHSLValue.specificationUniformLocation = hslSpecificationLightBlue
        lightBlueHSLValue.modificationUniformLocation = hslModificationLightBlue

        hslSpecificationBlue =
            GLES20.glGetUniformLocation(program, "hslSpecificationBlue")
        hslModificationBlue =
            GLES20.glGetUniformLocation(program, "hslModificationBlue")

        blueHSLValue.specificationUniformLocation = hslSpecificationBlue
        blueHSLValue.modificationUniformLocation = hslModificationBlue

        hslSpecificationDarkPurple =
            GLES20.glGetUniformLocation(program, "hslSpecificationDarkPurple")
        hslModificationDarkPurple =
            GLES20.glGetUniformLocation(program, "hslModificationDarkPurple")

        darkPurpleHSLValue.specificationUniformLocation = hslSpecificationDarkPurple
        darkPurpleHSLValue.modificationUniformLocation = hslModificationDarkPurple

        hslSpecificationPurple =
            GLES20.glGetUniformLocation(program, "hslSpecificationPurple")
        hslModificationPurple =
            GLES20.glGetUniformLocation(program, "hslModificationPurple")

        purpleHSLValue.specificationUniformLocation = hslSpecificationPurple
        purpleHSLValue.modificationUniformLocation = hslModificationPurple

    }

    /**
     * Queues one upload of all bands once init is done. The shader then starts with the current
     * values, including any set before the program existed.
     */
    override fun onInitialized() {
        super.onInitialized()
        transformUniformData()
    }

    /**
     * Passes the new output size to the screen uniform after the base class has handled the
     * resize.
     */
    public override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        setFloatVec2(screen, floatArrayOf(width.toFloat(), height.toFloat()))
    }

    /**
     * Stores a copy of each band under its index 0..7, overwriting earlier entries. Because every
     * field is a primitive, copy() makes the snapshot independent of later edits.
     */
    fun rememberCurrentHSLValue(infoMap: MutableMap<Int, HSLValue>) {
        hslValueList.forEachIndexed { index, hSLValue ->
            infoMap[index] = hSLValue.copy()
        }
    }


    /**
     * Zeroes the three offsets in every band but leaves stride and the bounds, then queues a full
     * upload so the image returns to its input colours.
     */
    fun reset() {
        hslValueList.forEach { hSLValue ->
            hSLValue.tint = 0F
            hSLValue.saturation = 0F
            hSLValue.lightness = 0F
        }
        transformUniformData()
    }


    /**
     * If every value is already zero and infoMap is empty, the method returns, as there is nothing
     * to change. A band with no entry in infoMap is set to zero. Only tint, saturation and
     * lightness are taken from the cache; the cached uniform locations are ignored.
     */
    fun resetAllToCacheValue(infoMap: MutableMap<Int, HSLValue>) {
        if (!hasChanges() && infoMap.isEmpty()) {
            return
        }
        hslValueList.forEachIndexed { index, hSLValue ->
            if (infoMap.containsKey(index)) {
                val cacheValue = infoMap[index]
                // If the map holds the key with a null value, this band keeps its current values
                // instead of being zeroed.
                cacheValue?.let {
                    hSLValue.tint = cacheValue.tint
                    hSLValue.saturation = cacheValue.saturation
                    hSLValue.lightness = cacheValue.lightness
                }
            } else {
                hSLValue.tint = 0F
                hSLValue.saturation = 0F
                hSLValue.lightness = 0F
            }
        }
        // One full upload covers every band changed above.
        transformUniformData()
    }

    /**
     * Queues the upload of a single band. The HSLValue fields are read when the queued block runs,
     * so edits made before that draw are picked up.
     */
    fun changeHSLValue(hSLValue: HSLValue) {
        runOnDraw {
            uploadHSLValue(this, hSLValue)
        }

    }

    /**
     * glUniform calls affect the program currently in use, which is why these helpers run inside
     * runOnDraw blocks rather than at once.
     */
    companion object {

        /**
         * Writes one band's specification as a vec4 and its offsets as a vec3, in the component
         * order the shader reads: x tint, y saturation, z lightness.
         */
        fun uploadHSLValue(filter: GPUImageHSLFilter, hslValue: HSLValue) {
            // Called first so that the locations stored by onInit are in place before they are
            // used.
            filter.ifNeedInit()
            GLES20.glUniform4f(
                hslValue.specificationUniformLocation,
                hslValue.stride,
                hslValue.flag,
                hslValue.upperBound,
                hslValue.lowerBound
            )

            GLES20.glUniform3f(
                hslValue.modificationUniformLocation,
                hslValue.tint,
                hslValue.saturation,
                hslValue.lightness
            )
        }

        /**
         * Makes the same two writes as uploadHSLValue for every band, in list order.
         */
        fun uploadAllHSLValues(filter: GPUImageHSLFilter) {
            filter.ifNeedInit()
            for (hSLValue in filter.hslValueList) {
                GLES20.glUniform4f(
                    hSLValue.specificationUniformLocation,
                    hSLValue.stride,
                    hSLValue.flag,
                    hSLValue.upperBound,
                    hSLValue.lowerBound
                )

                GLES20.glUniform3f(
                    hSLValue.modificationUniformLocation,
                    hSLValue.tint,
                    hSLValue.saturation,
                    hSLValue.lightness
                )
            }
        }

        /**
         * For each pixel, rgb2hsl yields hue in 0..1, saturation and lightness; gray pixels
         * (saturation 0) pass through unadjusted. Hue is scaled to degrees. Each band has
         * hard-coded edges leftest, left, right and rightest, and adds its modification vec3 times
         * a weight: 1 between left and right, a linear ramp to 0 across the outer zones, and
         * nothing outside. Bands test the original hue, so overlapping offsets add up. For
         * example, with green edges 50, 70, 160, 190, hue 60 gets weight (60-50)/(70-50)=0.5.
         * Other branches handle edges wrapping past 360, such as red's 315, 330, 5, 20.
         */
        const val HSL_FRAGMENT_SHADER = """
        uniform sampler2D inputImageTexture;

uniform lowp vec2 screen;

uniform highp vec4 hslSpecificationRed;
uniform highp vec3 hslModificationRed;
uniform highp vec4 hslSpecificationOrange;
uniform highp vec3 hslModificationOrange;
uniform highp vec4 hslSpecificationYellow;
uniform highp vec3 hslModificationYellow;
uniform highp vec4 hslSpecificationGreen;
uniform highp vec3 hslModificationGreen;
uniform highp vec4 hslSpecificationLightBlue;
uniform highp vec3 hslModificationLightBlue;
uniform highp vec4 hslSpecificationBlue;
uniform highp vec3 hslModificationBlue;
uniform highp vec4 hslSpecificationDarkPurple;
uniform highp vec3 hslModificationDarkPurple;
uniform highp vec4 hslSpecificationPurple;
uniform highp vec3 hslModificationPurple;


varying highp vec2 textureCoordinate;




#ifndef saturate
#define saturate(v) clamp(v,0.,1.)
#endif

precision highp float;
highp vec3 hue2rgb(float hue) {
    hue = fract(hue);
     return saturate(vec3(
         abs(hue*6.-3.)-1.,
         2.-abs(hue*6.-2.),
         2.-abs(hue*6.-4.)
     ));
}

highp vec3 hsl2rgb(vec3 hsl){
 if(hsl.y==0.){
     return vec3(hsl.z); //Luminance.
 }else{
     float b;
     if(hsl.z<.5){
         b=hsl.z*(1.+hsl.y);
     }else{
         b=hsl.z+hsl.y-hsl.y*hsl.z;
     }
     float a=2.*hsl.z-b;
     return a+hue2rgb(hsl.x)*(b-a);
 }
}

highp vec3 rgb2hsl(vec3 c){
float  cMin=min(min(c.r,c.g),c.b);
float  cMax=max(max(c.r,c.g),c.b);
float  delta=cMax-cMin;
highp  vec3 hsl=vec3(0.,0.,(cMax+cMin)/2.);
 if(delta!=0.0){ //If it has chroma and isn't gray.
     if(hsl.z<.5){
         hsl.y=delta/(cMax+cMin); //Saturation.
     }else{
         hsl.y=delta/(2.-cMax-cMin); //Saturation.
     }
     float deltaR=(((cMax-c.r)/6.)+(delta/2.))/delta;
     float    deltaG=(((cMax-c.g)/6.)+(delta/2.))/delta;
     float    deltaB=(((cMax-c.b)/6.)+(delta/2.))/delta;
     //Hue.
     if(c.r==cMax){
         hsl.x=deltaB-deltaG;
     }else if(c.g==cMax){
         hsl.x=(1./3.)+deltaR-deltaB;
     }else{ //if(c.b==cMax){
         hsl.x=(2./3.)+deltaG-deltaR;
     }
     hsl.x=fract(hsl.x);
 }
 return hsl;
}


void adjustColorMain(vec4 specificationData, vec3 modificationData, inout float hueT, inout float ss, 
inout float ll, float originHue, vec3 c, float leftest, float left, float right, float rightest) {

   float tintStrength = modificationData.x;
   float saturationStrength = modificationData.y;
   float brightnessStrength = modificationData.z;

   if ( leftest < left && left < right && right < rightest) {

       if (originHue < leftest || originHue > rightest) {
           return;
       }

       if (originHue < left && originHue > leftest) {
           tintStrength = tintStrength * (originHue - leftest) / (left - leftest);
           saturationStrength = saturationStrength * (originHue - leftest) / (left - leftest);
           brightnessStrength = brightnessStrength * (originHue - leftest) / (left - leftest);
       }

       if (originHue < rightest && originHue > right) {
           tintStrength = tintStrength * (rightest - originHue) / (rightest - right);
           saturationStrength = saturationStrength * (rightest - originHue) / (rightest - right);
           brightnessStrength = brightnessStrength * (rightest - originHue) / (rightest - right);
       }


       hueT += tintStrength;
       ss += saturationStrength;
       ll += brightnessStrength;

       return;

   }


   if (leftest  < left && left > right && right < rightest) { // 红色
        if (originHue >= left && originHue <= 360.0) {
            hueT += tintStrength;
            ss += saturationStrength;
            ll += brightnessStrength;
            return;
        }
        
        if (originHue >= 0.0 && originHue <= right) {
            hueT += tintStrength;
            ss += saturationStrength;
            ll += brightnessStrength;
            return;
        }
        
        //在（左左，左）内
        if (originHue >= leftest && originHue <= left) {
            hueT += tintStrength * (originHue - leftest) / (left - leftest);
            ss += saturationStrength * (originHue - leftest) / (left - leftest);
            ll += brightnessStrength * (originHue - leftest) / (left - leftest);
            return;
        }
        //在 (右，右右) 内
        if (originHue >= right && originHue <= rightest) {
            hueT += tintStrength * (rightest - originHue) / (rightest - right);
            ss += saturationStrength * (rightest - originHue) / (rightest - right);
            ll += brightnessStrength * (rightest - originHue) / (rightest - right);
            return;
        }
       return;
   }


   if (leftest > left && left < right && right < rightest) { // 橙色
        if (originHue >= left && originHue <= right) {
            hueT += tintStrength;
            ss += saturationStrength;
            ll += brightnessStrength;
            return;
        }
        if (originHue >= 0.0 && originHue <= left) {
            hueT += tintStrength * (originHue + 360.0 - leftest) / (left + 360.0 - leftest);
            ss += saturationStrength * (originHue + 360.0 - leftest) / (left + 360.0 - leftest);
            ll += brightnessStrength * (originHue + 360.0 - leftest) / (left + 360.0 - leftest);
            return;
        }
        if (originHue >= leftest && originHue <= 360.0) {
            hueT += tintStrength * (originHue - leftest) / (left + 360.0 - leftest);
            ss += saturationStrength * (originHue - leftest) / (left + 360.0 - leftest);
            ll += brightnessStrength * (originHue - leftest) / (left + 360.0 - leftest);
            return;
        }
        
        if (originHue >= right && originHue <= rightest){
            hueT += tintStrength * (rightest - originHue) / (rightest - right);
            ss += saturationStrength * (rightest - originHue) / (rightest - right);
            ll += brightnessStrength * (rightest - originHue) / (rightest - right);
            return;
        }
       return;
   }

   if (leftest < left && left < right && right > rightest) { // Purple

        if (originHue >= left && originHue <= right) {
            hueT += tintStrength;
            ss += saturationStrength;
            ll += brightnessStrength;
            return;
        }
        
        if (originHue >= leftest && originHue <= left) {
            hueT += tintStrength * (originHue - leftest) / (left - leftest);
            ss += saturationStrength * (originHue - leftest) / (left - leftest);
            ll += brightnessStrength * (originHue - leftest) / (left - leftest);
            return;
        }
        
        if (originHue >= right && originHue <= 360.0) {
            
            hueT += tintStrength * (rightest + 360.0 - originHue) / (rightest + 360.0 - right);
            ss += saturationStrength * (rightest + 360.0 - originHue) / (rightest + 360.0 - right);
            ll += brightnessStrength * (rightest + 360.0 - originHue) / (rightest + 360.0 - right);
            return;
        }
        
        if (originHue >= 0.0 && originHue <= rightest) {
            
            hueT += tintStrength * (rightest - originHue) / (rightest + 360.0 - right);
            ss += saturationStrength * (rightest - originHue) / (rightest + 360.0 - right);
            ll += brightnessStrength * (rightest - originHue) / (rightest + 360.0 - right);
            return;
        }

       return;
   }
}

void adjustColor(inout vec3 c) {
    if (c.y == 0.) {
        return;
    }
    float hueT = c.x * 360.0;
    float originHue = hueT;
    float ss = c.y;
    float ll = c.z;

       adjustColorMain(hslSpecificationRed, hslModificationRed, hueT, ss, ll, originHue, c, 315., 330., 5., 20.0);
       adjustColorMain(hslSpecificationOrange, hslModificationOrange, hueT, ss, ll, originHue, c, 350.0,20.0,40.0,60.0);
       adjustColorMain(hslSpecificationYellow, hslModificationYellow, hueT, ss, ll, originHue, c, 25.0,50.0,70.0,90.0);
       adjustColorMain(hslSpecificationGreen, hslModificationGreen, hueT, ss, ll, originHue, c, 50.0,70.0,160.0,190.0);
       adjustColorMain(hslSpecificationLightBlue, hslModificationLightBlue, hueT, ss, ll, originHue, c, 135.0,165.0,195.0,225.0);
       adjustColorMain(hslSpecificationBlue, hslModificationBlue, hueT, ss, ll, originHue, c, 145.0,180.0,235.0,275.0);
       adjustColorMain(hslSpecificationDarkPurple, hslModificationDarkPurple, hueT, ss, ll, originHue, c, 235.0,255.0,315.0,335.0 );
       adjustColorMain(hslSpecificationPurple, hslModificationPurple, hueT, ss, ll, originHue, c, 255.0,285.0,335.0,5.0);

    c.x = hueT / 360.;
    c.y = max(ss, 0.);
    c.z = ll;
}
void main()
 {
     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
   
     highp vec3 colorHSL = rgb2hsl(textureColor.rgb);
     adjustColor(colorHSL);
     highp vec3 finalColorRGB = hsl2rgb(colorHSL);
     gl_FragColor = vec4(finalColorRGB, textureColor.w);
    
 }

     """
    }


}
