package unnamed

import com.faceunity.core.model.BaseSingleModel

/** 人脸追踪模块：its parameters go to the render kit's faceEffect controller. */
abstract class FaceModule(bundle: BundleInfo) : BaseSingleModel(bundle) {
    override fun getModelController(): BaseEffect2 = AppContainer.getInstance().faceEffect()
}
