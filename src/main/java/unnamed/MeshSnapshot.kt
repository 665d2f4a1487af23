package unnamed

/**
 * A history item of the thin page: the mesh points (and changed flag) from before a stroke.
 * Like [PathAction], each call swaps the stored state with the mesh's, so applying it again
 * redoes what the previous call undid.
 */
class MeshSnapshot private constructor(
    private val cache: BitmapCache,
    private var points: FloatArray,
    private var changed: Boolean,
) : BaseProcessor(null), TargetProcessor {

    companion object {
        /** [points] is copied: the caller may reuse its array after this returns. */
        @JvmStatic
        fun create(cache: BitmapCache, points: FloatArray, changed: Boolean): MeshSnapshot {
            return MeshSnapshot(cache, points.copyOf(), changed)
        }
    }

    override suspend fun onProcess(mesh: WarpMesh) {
        val current = mesh.points.copyOf()
        val currentChanged = mesh.isChanged()
        // A pooled array may be longer than the mesh's: only the mesh's own length is restored.
        points.copyInto(mesh.points, 0, 0, minOf(points.size, mesh.points.size))
        mesh.setChanged(changed)
        points = current
        changed = currentChanged
    }
}
