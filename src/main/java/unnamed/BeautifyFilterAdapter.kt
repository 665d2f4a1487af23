package unnamed

import android.os.Parcel
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * The parameters of one face-beauty effect, set on a [FaceBeautyFilter2] when bound and taken back
 * when unbound, and written to / read from a parcel for the edit history.
 */
abstract class BeautifyFilterAdapter : EffectSource<FaceBeautyFilter2>() {

    override fun createFilter(): FaceBeautyFilter2 = FaceBeautyFilter2()

    override fun castFilter(filter: GPUImageFilter): FaceBeautyFilter2? = filter as? FaceBeautyFilter2

    /** Teeth whitening follows isOnlyBeautifyImage, as in the project's BeautifyFilterAdapter.java. */
    override fun onBindFilter(filter: FaceBeautyFilter2) {
        filter.setTeethWhitening(isOnlyBeautifyImage())
    }

    /** Unbinding always turns teeth whitening off. */
    override fun onUnBindFilter(filter: FaceBeautyFilter2) {
        filter.setTeethWhitening(false)
    }

    fun noChange(): Boolean = !hasChange()

    /** True for an effect that needs no detected face (its result never shows the no-face hint). */
    open fun isOnlyBeautifyImage(): Boolean = false

    abstract suspend fun readFromParcel(parcel: Parcel)

    abstract suspend fun writeToParcel(parcel: Parcel)
}
