package unnamed

import com.faceunity.core.model.BaseSingleModel

/** 美颜模块：its parameters go to the render kit's beautyEffect controller. */
abstract class BeautyModule(bundle: BundleInfo) : BaseSingleModel(bundle) {
    override fun getModelController(): BaseEffect2 = AppContainer.getInstance().beautyEffect()
}
