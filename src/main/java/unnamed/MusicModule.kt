package unnamed

import com.faceunity.core.model.BaseSingleModel

/** 音乐滤镜模块：its parameters go to the render kit's musicEffect controller. */
abstract class MusicModule(bundle: BundleInfo) : BaseSingleModel(bundle) {
    override fun getModelController(): BaseEffect2 = AppContainer.getInstance().musicEffect()
}
