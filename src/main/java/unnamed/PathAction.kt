package unnamed

import android.graphics.Path

/**
 * Sets the mesh clip to the stored [path] and keeps the mesh's previous
 * path in its place.
 */
class PathAction(
    key: String?,
    var path: Path? = null
) : BaseProcessor(key) {

    /**
     * Each call applies the path that the previous call saved, so the first call uses the
     * constructor path.
     */
    override suspend fun onProcess(warpMesh: WarpMesh) {
        val localPath = warpMesh.path
        warpMesh.setClip(path)
        path = localPath
    }

}
