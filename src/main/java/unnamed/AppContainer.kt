package unnamed

/**
 * The face render kit's holder for the whole app: one controller for each kind of model, made on
 * first use. A model asks here for the controller that loads its bundle and takes its parameters.
 */
class AppContainer private constructor() {

    private val texture by lazy { TextureEffect() }
    private val binder by lazy { ParamsBinder() }
    private val body by lazy { StateRestorer() }
    private val style by lazy { ShaderParamMapper() }

    /** The controller of the single-bundle (gesture) model. */
    fun getTextureEffect(): TextureEffect = texture

    /** The controller of the animation model, which takes the music time. */
    fun musicParamsBinder(): ParamsBinder = binder

    /** The controller of the body-slimming model. */
    fun getBodyController(): StateRestorer = body

    /** The controller of the light-makeup (style) model. */
    fun getStyleController(): ShaderParamMapper = style

    companion object {
        private val shared by lazy { AppContainer() }

        @JvmStatic
        fun getInstance(): AppContainer = shared
    }
}
