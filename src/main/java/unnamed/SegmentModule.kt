package unnamed

import com.faceunity.core.model.BaseSingleModel

/** 人像分割模块：its parameters go to the render kit's segmentEffect controller. */
abstract class SegmentModule(bundle: BundleInfo) : BaseSingleModel(bundle) {
    override fun getModelController(): BaseEffect2 = AppContainer.getInstance().segmentEffect()
}
