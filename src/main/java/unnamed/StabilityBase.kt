/*
 * Abstract StringResHolder base that forwards titleRes to its superclass.
 */
package unnamed

abstract class StabilityBase(titleRes: Int) : StringResHolder(titleRes)
