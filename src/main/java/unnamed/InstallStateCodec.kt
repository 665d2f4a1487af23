package unnamed

import com.ralbenex.delivery.FeatureModules

/**
 * The face mosaic page's module installer and how its install states become result codes.
 */
object InstallStateCodec {

    /** Feature module id of the face de-blur modules (FeatureModules). */
    private const val FACE_DE_BLUR_MODULE = 1

    /** No module store is reachable here: PermissionRequester3 answers every request with an error. */
    @JvmField
    val installer: ModuleInstaller = PermissionRequester3()

    /** The code InstallResultRoute carries for a finished install. */
    fun toResultCode(state: InstallState.InstallResultState): Int = when (state) {
        is InstallState.Error -> installer.getResultCodeOf(state)
    }

    /** The argument of fm_request_content: the modules the download brings. */
    fun requestContentValue(): String = FeatureModules.getModuleNames(FACE_DE_BLUR_MODULE).joinToString(", ")
}
