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
        writeEnabled: Boolean = true,
        cacheInFlow: Boolean = true
    ): DefaultedProperty<Int> = store.getOrPutCached(key, cacheInFlow) {
        IntObservablePreference(store.integerState, key, { defaultValue }, writeEnabled)
    }
}

fun PreferenceStore.intProperty(key: String, defaultValue: Int): DefaultedProperty<Int> =
    FlowStateFactory.createState(this, key, defaultValue)

fun PreferenceStore.booleanProperty(key: String, defaultValue: Boolean): DefaultedProperty<Boolean> =
    MmkvBooleanPropertyFactory.booleanProperty(this, key, defaultValue, true, true)
