/*
 * A constant lambda that serves as the shared lazy-list content type for material rows.
 */
package unnamed

internal val MaterialLayoutTitle: () -> String = { "MaterialLayout" }
