/*
 * Specialises ObservableDelegate to Int values, passing every constructor argument unchanged to
 * the superclass.
 */
package unnamed

class IntObservablePreference(
    store: StateFlowBox<Int>,
    key: String,
    defaultValueProvider: (String) -> Int,
    emitDefault: Boolean,
    delegateName: String = "IntObservableDelegates"
) : ObservableDelegate<Int>(store, key, defaultValueProvider, emitDefault, delegateName)
