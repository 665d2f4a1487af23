/*
 * Singleton function returning "MaterialLayout"; search results use it as content type.
 */
package unnamed

object MaterialLayoutNameProvider : () -> String {

    override fun invoke(): String {
        return "MaterialLayout"
    }
}
