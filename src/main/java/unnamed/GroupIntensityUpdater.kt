/*
 * Wraps the controller's intensity update as a (group, value) function value, forwarding each new
 * float for the given group unchanged.
 */
package unnamed

class GroupIntensityUpdater(
    private val controller: GroupIntensityController
) : (StyleParameterState.GroupedParameterState, Float) -> Unit {
    fun updateGroup(
        group: StyleParameterState.GroupedParameterState,
        value: Float
    ) {
        controller.updateGroupIntensity(group, value)
    }

    override fun invoke(
        p1: StyleParameterState.GroupedParameterState,
        p2: Float
    ) {
        updateGroup(p1, p2)
    }

}
