// Stand-ins for the exceptions of the Zavolokas.Structures namespace (a .NET inpainting library
// whose area and mapping code the app carries in Kotlin); no registry here serves them.
package Zavolokas.Structures

/** An area that is needed became empty. */
class EmptyAreaException : RuntimeException()

/** A mapping was used before it was built. */
class MapIsNotInitializedException : RuntimeException()

/** Removing an area would leave nothing of the source. */
class AreaRemovedException : RuntimeException()
