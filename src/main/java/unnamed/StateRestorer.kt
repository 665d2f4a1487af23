package unnamed

class StateRestorer : BaseEffect2() {
    /**
     * Restores the item's state from the context's map of values.
     */
    override fun applyParams(context: EffectContext) {
        context.params().forEach { (key, value) -> setParameter(key, value) }
    }
}
