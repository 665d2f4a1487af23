/*
 * Holds a current value next to its initial one. isChanged compares them with equals, so setting
 * the initial value back clears it.
 */
package unnamed

abstract class ResettableValue<Parameter>(
    val initialValue: Parameter,
    protected var current:Parameter = initialValue,
    val retained:Boolean
) {
    
    open val value: Parameter
        get() = current
    
    fun setValue(newValue: Parameter) {
        current = newValue
    }
    
    /**
     * Unlike setValue, this setter is open, so subclasses may add behaviour to it.
     */
    open fun setCurrentValue(newValue: Parameter) {
        current = newValue
    }
    
    val isChanged: Boolean
        get() = current != initialValue
}
