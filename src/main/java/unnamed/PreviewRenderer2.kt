/*
 * Draws a bitmap with per-face makeup on a GL surface, sharing state between caller threads and
 * the render thread under one lock. Setters record a bitmap, faces and configs, then invalidate
 * the attached session. On each frame, onStart first turns a waiting bitmap into a texture, or
 * clears it when a release is queued. It then renders from a copied snapshot, pairing each face
 * with its makeup. previewBitmap and faces wait for upload, while cachedBitmap and pendingFaces
 * belong to the uploaded texture. onStop frees GL resources but requeues a live bitmap for the
 * next session.
 */
package unnamed

import android.graphics.Bitmap
import android.opengl.GLES20
import com.ralbenex.makeup.sdk.config.MakeupConfig

/**
 * 预览 GLSurface 渲染器：
 * - 预览图只处理纹理创建/复用；
 * - 所有人脸共享同一套底图，差异只来自每张脸自己的化妆配置。
 */
class PreviewRenderer2 : StreamListener {

    /**
     * Taken under the lock, so one frame renders a consistent set of values while setters keep
     * running; it holds copied configs.
     */
    data class RenderSnapshot(
        val textureId: Int,
        val faces: List<MakeupState>,
        val config: MakeupConfig,
        val faceConfigs: Map<Int, MakeupConfig>,
        val renderMode: RenderMode2
    )

    private val lock = Any()

    private val renderHandle = RenderHandle()

    private var session: RenderSession? = null

    private var previewBitmap: Bitmap? = null

    /**
     * The bitmap that produced textureId; setFaces compares it by identity to tell a new image
     * from the current one.
     */
    private var cachedBitmap: Bitmap? = null

    private var textureId = 0

    private var faces: List<MakeupState> = emptyList()

    /**
     * Faces matching the uploaded texture, read by snapshot; flushBitmap promotes faces into this
     * field after an upload.
     */
    private var pendingFaces: List<MakeupState> = emptyList()

    /**
     * Set by setFaces with a null bitmap, so the next flush deletes the texture and all face
     * state.
     */
    private var hasPendingRelease: Boolean = false

    private var config: MakeupConfig = MakeupConfig()

    private var faceConfigs: Map<Int, MakeupConfig> = emptyMap()

    private var renderMode: RenderMode2 = RenderMode2.PREVIEW

    /**
     * Uploads first so the snapshot sees the new texture id; with no texture, the frame stays
     * opaque black.
     */
    override fun onStart() {
        flushBitmap()
        val snapshot = snapshot()
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        if (snapshot.textureId == 0) {
            return
        }
        val faceItems = buildFaceItems(snapshot)
        renderHandle.render(
            textureId = snapshot.textureId,
            makeups = faceItems.map { AppliedMakeup(it.makeupState, it.makeup) },
            mode = snapshot.renderMode
        )
    }

    override fun onResize(width: Int, height: Int) {
        renderHandle.setOutputSize(width, height)
    }

    /**
     * If a bitmap, release or texture was already waiting before the session attached, a frame is
     * requested.
     */
    override fun onMessage(session: RenderSession) {
        synchronized(lock) {
            this.session = session
        }
        renderHandle.initialize()
        if (hasPendingWork()) {
            session.invalidate()
        }
    }

    override fun onStop() {
        renderHandle.release()
        synchronized(lock) {
            // A queued release keeps nothing. A not-yet-uploaded previewBitmap keeps its faces;
            // otherwise the uploaded cachedBitmap keeps pendingFaces. A recycled bitmap is dropped
            // along with its faces. For example, after uploading a bitmap with two faces, both
            // move back to previewBitmap and faces, so the next onStart re-uploads them.
            val pending = when {
                hasPendingRelease -> null
                previewBitmap != null -> previewBitmap
                else -> cachedBitmap
            }
            val pendingFaces = when {
                pending == null -> emptyList()
                previewBitmap != null -> faces
                else -> this.pendingFaces
            }

            val keepBitmap = pending?.takeIf { !it.isRecycled }

            TextureCache.delete(textureId)
            textureId = 0

            cachedBitmap = keepBitmap

            // 下次 onStart 重新读取时可恢复。
            previewBitmap = keepBitmap
            faces = if (keepBitmap == null) emptyList() else pendingFaces
            this.pendingFaces = faces
            hasPendingRelease = false

            session = null
        }
    }

    /**
     * A single face with no per-face configs uses the global config. Otherwise each face needs an
     * entry keyed by its id, and faces without one are skipped. For example, faces 0 and 1 with
     * faceConfigs {1: c} yield only face 1 drawn with c.
     */
    fun buildFaceItems(snapshot: RenderSnapshot): List<MakeupConfigHolder> {
        if (snapshot.faces.isEmpty()) return emptyList()
        if (snapshot.faces.size == 1 && snapshot.faceConfigs.isEmpty()) {
            return listOf(MakeupConfigHolder(snapshot.faces.first(), snapshot.config))
        }
        return snapshot.faces.mapNotNull { face ->
            val faceConfig = snapshot.faceConfigs[face.id] ?: return@mapNotNull null
            MakeupConfigHolder(face, faceConfig)
        }
    }

    fun setFaces(bitmap: Bitmap?, faces: List<MakeupState>) {
        // Invalid faces are dropped, and any face whose id differs from its position in the
        // remaining list is replaced by withIndex(position).
        val validFaces = faces
            .filter { it.isValid }
            .mapIndexed { offset, face ->
                if (face.id == offset) face else face.withIndex(offset)
            }
        val currentSession = synchronized(lock) {
            // Counts as a change for a different bitmap object, or while a release or upload is
            // still queued. In that case the bitmap and faces wait for flushBitmap, and a new
            // object clears faceConfigs. Only the same, already uploaded bitmap updates
            // pendingFaces directly.
            val bitmapChanged = bitmap !== cachedBitmap || hasPendingRelease || previewBitmap != null
            if (!bitmapChanged) {
                pendingFaces = validFaces
            } else {
                hasPendingRelease = bitmap == null
                if (bitmap !== cachedBitmap) {
                    faceConfigs = emptyMap()
                }
                previewBitmap = bitmap
                this.faces = validFaces
            }
            session
        }
        // With no session attached, the bitmap waits; onMessage requests a frame once one
        // attaches.
        currentSession?.invalidate()
    }

    fun setFacePoints(bitmap: Bitmap?, landmarks: FloatArray) {
        // Landmarks become a single face with id 0 only when FaceGeometry2 accepts them; otherwise
        // the bitmap is still updated, with no faces.
        val faces = if (FaceGeometry2.hasEnoughLandmarks(landmarks)) {
            listOf(MakeupState(0, landmarks))
        } else {
            emptyList()
        }
        setFaces(bitmap, faces)
    }

    fun setConfig(config: MakeupConfig) {
        val currentSession = synchronized(lock) {
            this.config = config.copy()
            session
        }
        currentSession?.invalidate()
    }

    fun setFaceConfig(faceIndex: Int, config: MakeupConfig) {
        val currentSession = synchronized(lock) {
            // A new map replaces faceConfigs rather than being mutated; it keeps insertion order
            // and stores a copy of config.
            val next = LinkedHashMap(faceConfigs)
            next[faceIndex] = config.copy()
            faceConfigs = next
            session
        }
        currentSession?.invalidate()
    }

    fun setFaceConfigs(configs: Map<Int, MakeupConfig>) {
        val currentSession = synchronized(lock) {
            faceConfigs = configs.mapValues { (_, value) -> value.copy() }
            session
        }
        currentSession?.invalidate()
    }

    fun removeFaceConfig(faceIndex: Int) {
        val currentSession = synchronized(lock) {
            // An unknown index returns early, without redrawing.
            if (!faceConfigs.containsKey(faceIndex)) return
            val next = LinkedHashMap(faceConfigs)
            next.remove(faceIndex)
            faceConfigs = next
            session
        }
        currentSession?.invalidate()
    }

    fun setRenderMode(renderMode: RenderMode2) {
        val currentSession = synchronized(lock) {
            // No redraw when the mode is unchanged.
            if (this.renderMode == renderMode) {
                return
            }
            this.renderMode = renderMode
            session
        }
        currentSession?.invalidate()
    }

    fun getRenderMode(): RenderMode2 = synchronized(lock) {
        renderMode
    }

    /**
     * onMessage uses this to decide whether a newly attached session needs a frame.
     */
    fun hasPendingWork(): Boolean = synchronized(lock) {
        hasPendingRelease || previewBitmap != null || textureId != 0
    }

    fun snapshot(): RenderSnapshot = synchronized(lock) {
        RenderSnapshot(
            textureId = textureId,
            faces = pendingFaces,
            config = config.copy(),
            faceConfigs = faceConfigs.mapValues { (_, value) -> value.copy() },
            renderMode = renderMode
        )
    }

    /**
     * Called from onStart on the GL thread, because it deletes and uploads textures. A queued
     * release clears the texture and all bitmap and face state. Otherwise a waiting previewBitmap
     * replaces the old texture, and its faces become pendingFaces. If the upload returns 0, no
     * bitmap is cached and no faces are kept, so onStart draws nothing.
     */
    fun flushBitmap() {
        synchronized(lock) {
            if (hasPendingRelease) {
                TextureCache.delete(textureId)
                textureId = 0
                cachedBitmap = null
                pendingFaces = emptyList()
                hasPendingRelease = false
                previewBitmap = null
                faces = emptyList()
                return
            }
            val bitmap = previewBitmap ?: return
            TextureCache.delete(textureId)
            val newTextureId = TextureCache.upload(bitmap)
            textureId = newTextureId
            cachedBitmap = if (newTextureId == 0) null else bitmap
            pendingFaces = if (newTextureId == 0) emptyList() else faces
            previewBitmap = null
            faces = emptyList()
        }
    }
}
