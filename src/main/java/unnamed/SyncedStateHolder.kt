package unnamed

class SyncedStateHolder : BaseEffect2() {

    override fun applyParams(context: EffectContext) {
        // The context's values are handed to the item in their order.
        context.params().forEach { (key, value) -> setParameter(key, value) }
    }

}
