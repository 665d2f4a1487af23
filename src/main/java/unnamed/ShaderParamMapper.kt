package unnamed

class ShaderParamMapper : BaseEffect2() {
    override fun applyParams(context: EffectContext) {
        runWithParams(context.assetPath, context.vertexPath) {
            val map: Map<String, Any?> = context.params
            for ((key, value) in map) {
                // "tex_" entries holding a string are passed as texture params
                if (key.startsWith("tex_") && value is String) {
                    putTextParam(key, value)
                } else {
                    // Everything else goes through putParam, including nulls and non-string "tex_"
                    // values.
                    putParam(key, value)
                }
            }
        }
    }

}
