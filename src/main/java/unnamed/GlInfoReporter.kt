/*
 * Writes the device GL version, as a double, and every context extra into this effect's
 * parameters.
 */
package unnamed

import com.ralbenex.codeutils.AppUtils

class GlInfoReporter: BaseEffect2() {
    override fun applyParams(context: EffectContext) {
        setParameter("glVer", GlUtils.glVersion(AppUtils.getAppContext()).toDouble())
        context.extras().forEach { (key, value) -> setParameter(key, value) }
    }
}
