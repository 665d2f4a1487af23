/*
 * Wraps the controller's start-of-update call for a grouped parameter as a function value;
 * invoking it begins that group's intensity update.
 */
package unnamed

class GroupIntensityStarter(
    private val controller: GroupIntensityController
) : (StyleParameterState.GroupedParameterState) -> Unit {
    fun startUpdate(
        group: StyleParameterState.GroupedParameterState
    ) {
        controller.startUpdateGroupIntensity(group)
    }

    override fun invoke(
        p1: StyleParameterState.GroupedParameterState
    ) {
        startUpdate(p1)
    }

}
