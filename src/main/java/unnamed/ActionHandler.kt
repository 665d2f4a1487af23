package unnamed

/**
 * A module's side of routing: [Router] hands every call whose module equals [name] to [handle].
 * handle returns false when it has already answered through Router.sendResult, and true when the
 * answer comes later (for example from the screen it opened) or not at all.
 */
interface ActionHandler {
    val name: String

    fun handle(router: Router): Boolean
}
