package unnamed

/**
 * 该特效会应用参数
 */
class ParamsBinder : BaseEffect2() {

    override fun applyParams(context: EffectContext) {
        // Parameters are set in the iteration order of context.params().
        context.params().forEach {
            setParameter(it.key, it.value)
        }
    }
}
