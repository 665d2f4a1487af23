package unnamed

import java.util.UUID

/** Cloud-storage paths of an account. */
object PathUtils {
    /**
     * The folder name under which the cloud keeps the files of the account [id]: a UUID derived
     * from the id's bytes, so the same id always gives the same folder.
     */
    fun toPath(id: String): String = UUID.nameUUIDFromBytes(id.toByteArray(Charsets.UTF_8)).toString()
}
