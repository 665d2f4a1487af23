/*
 * Wraps the controller's end-of-update call for a grouped parameter as a plain function value, so
 * each invocation ends that group's intensity update.
 */
package unnamed

class GroupIntensityEnder(
    private val controller: GroupIntensityController
) : (StyleParameterState.GroupedParameterState) -> Unit {
    fun endUpdate(
        group: StyleParameterState.GroupedParameterState
    ) {
        controller.endUpdateGroupIntensity(group)
    }

    override fun invoke(
        p1: StyleParameterState.GroupedParameterState
    ) {
        endUpdate(p1)
    }

}
