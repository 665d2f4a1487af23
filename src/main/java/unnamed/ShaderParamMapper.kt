package unnamed

class ShaderParamMapper : BaseEffect2() {
    override fun applyParams(context: EffectContext) {
        val map: Map<String, Any> = context.params()
        for ((key, value) in map) {
            // "tex_" entries holding a string are passed as texture params
            if (key.startsWith("tex_") && value is String) {
                setTexture(key, value)
            } else {
                // Everything else goes through setParameter, including non-string "tex_" values.
                setParameter(key, value)
            }
        }
    }

}
