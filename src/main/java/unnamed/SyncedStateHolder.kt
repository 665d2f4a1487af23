package unnamed

class SyncedStateHolder : BaseEffect2() {

    override fun bind(context: EffectContext) {
        // The callback hands the context's values to applyValues.
        sync(context.getSource(), context.getTarget()) {
            // The values are read each time the callback runs, not at bind.
            applyValues(context.getValues())
        }
    }

}
