/*
 * Holds a string value that can be reset to a default.
 */
package unnamed

class LabeledStringState(value: String, defaultValue: String = value, preserveSavedValue: Boolean) :
    ResettableValue<String>(value, defaultValue, preserveSavedValue)
