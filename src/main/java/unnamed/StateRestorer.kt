package unnamed

class StateRestorer : BaseEffect2() {
    /**
     * Restores context.state through the key, passing context.defaults to withRestore.
     */
    override fun apply(context: EffectContext) {
        context.key.withRestore(context.defaults) { restoreFromMap(context.state) }
    }
}
