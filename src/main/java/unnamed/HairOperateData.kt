/*
 * Holds the settings of a hair edit (the original and adjusted color, intensity, gamma and
 * saturation, an image URI with its transform matrix and size, and a float mesh) and stores them
 * in a Parcel as a LayeredCache.ParcelCodec. writeToParcel and readFromParcel walk the fields in
 * one fixed order. Nullable ints, the matrix and the mesh array go through paired write and read
 * helpers, which prefix each value with a marker int. equals and hashCode compare the mesh by its
 * contents rather than by array identity.
 */
package unnamed

import android.graphics.Matrix
import android.os.Parcel

/**
 * 头发操作数据
 */
data class HairOperateData @JvmOverloads constructor(
    var width: Int = 0,
    var height: Int = 0,

    var hairMaskKey: String? = null,
    var orgHairColor: Int? = null,
    var orgHairIntensity: Float = 0f,
    var orgHairGamma: Float = 0f,
    var orgHairSaturation: Float = 0f,

    var hairUri: String? = null,
    var hairMatrix: Matrix? = null,
    var hairWidth: Int = 0,
    var hairHeight: Int = 0,

    var hairColor: Int? = null,
    var hairIntensity: Float = 0f,
    var hairGamma: Float = 0f,
    var hairSaturation: Float = 0f,

    var meshWidth: Int = 0,
    var meshHeight: Int = 0,
    var meshData: FloatArray? = null,
) : LayeredCache.ParcelCodec {

    // A stored 0 stands for null
    fun readNullableInt(parcel: Parcel): Int? {
        // Pairs with writeNullableInt, which writes 0 for a null value.
        val value = parcel.readInt()
        return if (value == 0) {
            null
        } else {
            value
        }
    }

    /**
     * writeMatrix writes 9 before the values of a present matrix and -1 for null; any marker other
     * than 9 yields null without consuming any floats.
     */
    fun readMatrix(parcel: Parcel): Matrix? = if (parcel.readInt() == 9) {
        val value = FloatArray(9)
        repeat(value.size) { i ->
            value[i] = parcel.readFloat()
        }
        Matrix().apply { setValues(value) }
    } else {
        null
    }

    /**
     * A negative size is the null marker written by writeFloatArray; size 0 gives an empty array,
     * so empty and null stay distinct after a round trip.
     */
    fun readFloatArray(parcel: Parcel): FloatArray? {
        val size = parcel.readInt()
        return if (size >= 0) {
            FloatArray(size).also { value ->
                repeat(size) { i ->
                    value[i] = parcel.readFloat()
                }
            }
        } else {
            null
        }
    }

    fun writeNullableInt(parcel: Parcel, value: Int?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(value)
        }
    }

    fun writeMatrix(parcel: Parcel, matrix: Matrix?) {
        if (matrix == null) {
            parcel.writeInt(-1)
        } else {
            // The matrix is stored as the 9 values from getValues, the same layout that setValues
            // restores in readMatrix.
            val value = FloatArray(9)
            matrix.getValues(value)
            parcel.writeInt(9)
            repeat(value.size) { i ->
                parcel.writeFloat(value[i])
            }
        }
    }

    /**
     * Length-prefixed: [1f, 2f] is written as 2, 1f, 2f, and null as a lone -1.
     */
    fun writeFloatArray(parcel: Parcel, value: FloatArray? = null) {
        if (value == null) {
            parcel.writeInt(-1)
        } else {
            parcel.writeInt(value.size)
            repeat(value.size) { i ->
                parcel.writeFloat(value[i])
            }
        }
    }

    /**
     * A Parcel keeps no field names, so every read here must match writeToParcel in order and
     * type. Reordering, adding or removing a field on one side only shifts every later value.
     */
    override suspend fun readFromParcel(parcel: Parcel) {
        width = parcel.readInt()
        height = parcel.readInt()

        hairMaskKey = parcel.readString()
        orgHairColor = readNullableInt(parcel)
        orgHairIntensity = parcel.readFloat()
        orgHairGamma = parcel.readFloat()
        orgHairSaturation = parcel.readFloat()

        hairUri = parcel.readString()
        hairMatrix = readMatrix(parcel)
        hairWidth = parcel.readInt()
        hairHeight = parcel.readInt()

        hairColor = readNullableInt(parcel)
        hairIntensity = parcel.readFloat()
        hairGamma = parcel.readFloat()
        hairSaturation = parcel.readFloat()

        meshWidth = parcel.readInt()
        meshHeight = parcel.readInt()
        meshData = readFloatArray(parcel)
    }

    /**
     * This sequence is the format that readFromParcel reads back, step for step.
     */
    override suspend fun writeToParcel(parcel: Parcel) {
        parcel.writeInt(width)
        parcel.writeInt(height)

        parcel.writeString(hairMaskKey)
        writeNullableInt(parcel, orgHairColor)
        parcel.writeFloat(orgHairIntensity)
        parcel.writeFloat(orgHairGamma)
        parcel.writeFloat(orgHairSaturation)

        parcel.writeString(hairUri)
        writeMatrix(parcel, hairMatrix)
        parcel.writeInt(hairWidth)
        parcel.writeInt(hairHeight)

        writeNullableInt(parcel, hairColor)
        parcel.writeFloat(hairIntensity)
        parcel.writeFloat(hairGamma)
        parcel.writeFloat(hairSaturation)

        parcel.writeInt(meshWidth)
        parcel.writeInt(meshHeight)
        writeFloatArray(parcel, meshData)
    }

    // width and height are not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as HairOperateData

        if (hairMaskKey != other.hairMaskKey) return false
        if (orgHairColor != other.orgHairColor) return false
        if (orgHairIntensity != other.orgHairIntensity) return false
        if (orgHairGamma != other.orgHairGamma) return false
        if (orgHairSaturation != other.orgHairSaturation) return false
        if (hairUri != other.hairUri) return false
        if (hairMatrix != other.hairMatrix) return false
        if (hairWidth != other.hairWidth) return false
        if (hairHeight != other.hairHeight) return false
        if (hairColor != other.hairColor) return false
        if (hairIntensity != other.hairIntensity) return false
        if (hairGamma != other.hairGamma) return false
        if (hairSaturation != other.hairSaturation) return false
        if (meshWidth != other.meshWidth) return false
        if (meshHeight != other.meshHeight) return false
        // Arrays compare by identity under !=, so meshData is checked with contentEquals; two
        // nulls are equal, and null against non-null is not.
        if (meshData != null) {
            if (other.meshData == null) return false
            if (!meshData.contentEquals(other.meshData)) return false
        } else if (other.meshData != null) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same fields that equals checks as 31 * result + hash, so equal objects get
        // equal hashes; a null String, Int or matrix contributes 0.
        var result = hairMaskKey?.hashCode() ?: 0
        result = 31 * result + (orgHairColor ?: 0)
        result = 31 * result + orgHairIntensity.hashCode()
        result = 31 * result + orgHairGamma.hashCode()
        result = 31 * result + orgHairSaturation.hashCode()
        result = 31 * result + (hairUri?.hashCode() ?: 0)
        result = 31 * result + (hairMatrix?.hashCode() ?: 0)
        result = 31 * result + hairWidth
        result = 31 * result + hairHeight
        result = 31 * result + (hairColor ?: 0)
        result = 31 * result + hairIntensity.hashCode()
        result = 31 * result + hairGamma.hashCode()
        result = 31 * result + hairSaturation.hashCode()
        result = 31 * result + meshWidth
        result = 31 * result + meshHeight
        // contentHashCode agrees with the contentEquals check in equals.
        result = 31 * result + (meshData?.contentHashCode() ?: 0)
        return result
    }

}
