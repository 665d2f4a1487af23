package unnamed

/**
 * Observable delegate for [Boolean] values backed by a store.
 */
class ObservableBooleanDelegate @JvmOverloads internal constructor(
    store: StateFlowBox<Boolean>,
    key: String,
    defaultValueProvider: (String) -> Boolean,
    emitDefault: Boolean,
    tag: String = "BooleanObservableDelegates"
) : ObservableDelegate<Boolean>(
    store = store,
    key = key,
    defaultValueProvider = defaultValueProvider,
    emitDefault = emitDefault,
    tag = tag
)
