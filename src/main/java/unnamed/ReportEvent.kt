package unnamed

/**
 * Analytics events that carry an id, a route and a display name; a caller of [report] may rewrite
 * the three before they are logged (e.g. the photo-fix page names the module a route result came
 * from). Stand-in for the analytics service, which the tree does not hold: the event is logged
 * like the pages' other events (see [EventReporter]) and sent nowhere.
 */
enum class ReportEvent(val id: String, val route: String, val displayName: String) {
    /** A result that came back from a module the router opened. */
    ROUTE_RESULT("route_result", "Router", "route result"),
}

fun report(event: ReportEvent, describe: (id: String, route: String, name: String) -> Triple<String, String, String>) {
    val (id, route, name) = describe(event.id, event.route, event.displayName)
    Logger3.logEvent(id, route, name)
}
