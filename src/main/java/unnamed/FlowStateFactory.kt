package unnamed

/**
 * Observable Int settings of a [PreferenceStore]; the Boolean ones are made by
 * MmkvBooleanPropertyFactory.
 */
object FlowStateFactory {
    /**
     * [writeEnabled]: subscribers get the default while nothing is stored under [key].
     * [cacheInFlow]: one delegate per key, kept in the store's properties (and observable there).
     */
    fun createState(
        store: PreferenceStore,
        key: String,
        defaultValue: Int,
        writeEnabled: Boolean,
        cacheInFlow: Boolean
    ): DefaultedProperty<Int> = store.getOrPutCached(key, cacheInFlow) {
        IntObservablePreference(store.integerState, key, { defaultValue }, writeEnabled)
    }
}
