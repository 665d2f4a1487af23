package unnamed

import com.faceunity.core.model.BaseSingleModel

/** 画面滤镜模块：its parameters go to the render kit's filterEffect controller. */
abstract class FilterModule(bundle: BundleInfo) : BaseSingleModel(bundle) {
    override fun getModelController(): BaseEffect2 = AppContainer.getInstance().filterEffect()
}
