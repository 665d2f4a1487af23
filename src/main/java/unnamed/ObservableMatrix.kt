/*
 * Makes an Android Matrix observable: every mutating override wraps the Matrix call between
 * beginChange and commitChange, so one listener sees the values before and after each change and a
 * version counter rises. MatrixSnapshot and LazyMatrix compare that counter with the version they
 * last saw and recompute only when it moved. Listeners can report the change as a delta matrix
 * (DeltaChangeListener) or replay a recipe onto a derived copy (ApplyListener). setListener,
 * setDeltaListener and derive share a single listener slot, so the last one set wins.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.RectF

open class ObservableMatrix : Matrix {
    /**
     * Copies the given matrix's values; the copy starts with no listener and the starting version.
     */
    constructor(matrix: Matrix) : super(matrix)

    /** Inverse of the owning matrix, refreshed when the owner's version changes. */
    class MatrixSnapshot(private val m: ObservableMatrix) : Matrix() {
        // Starts at the same sentinel as the owner's version; init replaces it at once.
        private var localVersion: Long = VERSION_DIRTY

        init {
            // Initialize with the inverse of the owning matrix
            m.invert(this)
            // Recording the owner's version after inverting lets update() skip work until the
            // owner next commits a change.
            localVersion = m.getVersion()
        }

        // Re-inverts only when the owner's version moved, e.g. stored n and owner n+2 gives a
        // fresh inverse and stores n+2; otherwise it returns itself unchanged.
        fun update(): MatrixSnapshot {
            if (localVersion != m.getVersion()) {
                m.invert(this)
                localVersion = m.getVersion()
            }
            return this
        }
    }

    // Bumped after every change so snapshots and lazy values know when to refresh
    private var version: Long = VERSION_DIRTY
    fun getVersion() = version
    /**
     * The one snapshot that getSnapshot hands out; instances from createSnapshot are not kept
     * here.
     */
    private var cachedSnapshot: MatrixSnapshot? = null

    /**
     * The first call builds and keeps a snapshot; later calls refresh and return that same object,
     * so every holder sees it change.
     */
    fun getSnapshot(): MatrixSnapshot {
        cachedSnapshot?.let {
            return it.update()
        }
        val snapshot = createSnapshot()
        cachedSnapshot = snapshot
        return snapshot
    }

    /**
     * Each call returns a new, untracked snapshot that the caller must refresh with update().
     */
    fun createSnapshot(): MatrixSnapshot {
        return MatrixSnapshot(this)
    }

    /** Value built from the matrix and transformed again whenever the matrix version changes. */
    abstract class LazyMatrix<T>(private val matrix: ObservableMatrix) : Lazy<T> {
        /**
         * Null means nothing is built yet, so a T whose create or transform yields null is rebuilt
         * on every read.
         */
        private var cachedValue: T? = null
        /**
         * Matrix version the cached value was last transformed for; MAX_VALUE before the first
         * evaluation.
         */
        private var version: Long = VERSION_INITIAL

        override fun isInitialized(): Boolean {
            return cachedValue != null
        }

        override val value: T
            get() {
                // Nothing cached: create, then transform. Cached with matching versions: return it
                // as is. Cached but stale: transform the cached value again, so transform must
                // accept its own earlier output.
                val currentValue = cachedValue
                return if (currentValue == null) {
                    evaluate()
                } else if (version == matrix.getVersion()) {
                    currentValue
                } else {
                    update(currentValue)
                }
            }

        /**
         * Stores the result together with the matrix version it reflects, which the next read
         * compares against.
         */
        private fun update(currentValue: T): T {
            return transform(currentValue, matrix).also {
                cachedValue = it
                version = matrix.getVersion()
            }
        }

        /**
         * Always builds a fresh value with create, even when one is cached, then transforms it
         * against the current matrix.
         */
        fun evaluate(): T {
            return update(create())
        }

        fun invalidate() {
            // Swaps the stored version between the two sentinels. After a read at matrix version
            // MIN_VALUE+3, the first call stores MAX_VALUE, which differs, so the next read
            // re-transforms the cached value.
            version = if (version == VERSION_INITIAL) VERSION_INVALID else VERSION_INITIAL
        }

        abstract fun create(): T
        abstract fun transform(value: T, matrix: ObservableMatrix): T
    }

    /**
     * Adapts two lambdas into a LazyMatrix bound to this matrix: creator runs on the first read,
     * transformer on that read and on any read after a committed change.
     */
    fun <T> createLazy(creator: () -> T, transformer: (T, ObservableMatrix) -> T): LazyMatrix<T> {
        return object : LazyMatrix<T>(this) {
            override fun create(): T = creator()
            override fun transform(value: T, matrix: ObservableMatrix): T = transformer(value, matrix)
        }
    }

    /**
     * onChanging runs before a mutation while the old values are still in place; onChanged runs
     * after it. Both receive this matrix.
     */
    interface ChangeListener {
        fun onChanging(matrix: Matrix)

        fun onChanged(matrix: Matrix)
    }

    fun interface DeltaListener {
        fun onDelta(inverse: Matrix, forward: Matrix, delta: Matrix)
    }

    fun setDeltaListener(listener: DeltaListener?) {
        // Takes the same slot as setListener and derive, so a delta listener replaces any listener
        // already set, and null clears the slot.
        this.listener = if(listener != null){
            DeltaChangeListener(listener)
        }else null
    }

    /**
     * Adds one outer begin/commit pair around the block; mutations inside still fire their own
     * pairs. If block throws, commitChange is skipped, so neither the outer version bump nor the
     * outer onChanged happens.
     */
    fun <T> runChange(block: () -> T): T {
        return beginChange().let {
            val result = block()
            commitChange()
            result
        }
    }

    private var listener: ChangeListener? = null

    fun setListener(listener: ChangeListener?) {
        this.listener = listener
    }

    fun getListener(): ChangeListener? {
        return listener
    }
    companion object{
        /**
         * VERSION_INVALID and VERSION_DIRTY share MIN_VALUE, which is also where the matrix
         * version starts.
         */
        private const val VERSION_INITIAL: Long = Long.MAX_VALUE
        private const val VERSION_INVALID: Long = Long.MIN_VALUE
        private const val VERSION_DIRTY: Long = Long.MIN_VALUE
    }
    fun beginChange() {
        listener?.onChanging(this)
    }

    fun commitChange() {
        // Runs after the Matrix call whatever that call returned, so the version rises by one per
        // mutating call even when no value changed, and it rises before the listener is told.
        version += 1L
        listener?.onChanged(this)
    }

    constructor() : super()

    /**
     * Returns a copy with recipe applied and installs an ApplyListener, so after each later change
     * here the copy is overwritten and recipe is replayed. This replaces any listener already set.
     */
    fun derive(recipe: (ObservableMatrix) -> Unit): ObservableMatrix {
        val target = ObservableMatrix(this)
        recipe.invoke(target)
        this.setListener(ApplyListener(target,recipe))
        return target
    }

    /** Reports the matrix before a change, the matrix after it and the change between them. */
    class DeltaChangeListener(val delegate: DeltaListener) : ChangeListener {
        /**
         * Holds the matrix as it was before the change, despite its name; onDelta receives it as
         * its first argument.
         */
        val inverse by lazy {
            Matrix()
        }
        val target by lazy {
            Matrix()
        }

        /**
         * Receives the inverse of the pre-change matrix.
         */
        private val scratch by lazy {
            Matrix()
        }

        override fun onChanging(matrix: Matrix) {
            inverse.set(matrix)
        }

        override fun onChanged(matrix: Matrix) {
            // Skips the callback when the values are equal. Otherwise delta = new × old⁻¹, built
            // with preConcat, so applying delta after old gives new. For example, old
            // translate(10,0) and new translate(30,0) give delta translate(20,0).
            if (inverse != matrix) {
                inverse.invert(scratch)
                target.set(matrix)
                target.preConcat(scratch)
                delegate.onDelta(inverse, matrix, target)
            }
        }
    }

    private class ApplyListener(
        private val target: ObservableMatrix,
        private val recipe: (ObservableMatrix) -> Unit
    ) : ChangeListener {
        override fun onChanging(matrix: Matrix) {
            // Nothing to do before the change.
        }

        override fun onChanged(matrix: Matrix) {
            // Overwriting first makes the recipe start from the current source each time instead
            // of stacking onto its previous output. The set goes through target's own override, so
            // target's version and listener also advance.
            target.set(matrix)
            recipe.invoke(target)
        }
    }

    /**
     * Only inverting in place counts as a change. Writing the inverse into another matrix leaves
     * this one untouched, which is how MatrixSnapshot inverts without notifying anyone.
     */
    override fun invert(inverse: Matrix?): Boolean {
        if (inverse === this) {
            this.beginChange()
            return super.invert(inverse).also {
                this.commitChange()
            }
        }
        return super.invert(inverse)
    }

    override fun postConcat(other: Matrix?): Boolean {
        // Every mutator below follows this pattern: notify, delegate to Matrix, then commit even
        // if the Boolean result is false.
        this.beginChange()
        return super.postConcat(other).also {
            this.commitChange()
        }
    }

    override fun postRotate(degrees: Float, px: Float, py: Float): Boolean {
        this.beginChange()
        return super.postRotate(degrees, px, py).also {
            this.commitChange()
        }
    }

    override fun postRotate(degrees: Float): Boolean {
        this.beginChange()
        return super.postRotate(degrees).also {
            this.commitChange()
        }
    }

    override fun postScale(sx: Float, sy: Float, px: Float, py: Float): Boolean {
        this.beginChange()
        return super.postScale(sx, sy, px, py).also {
            this.commitChange()
        }
    }

    override fun postScale(sx: Float, sy: Float): Boolean {
        this.beginChange()
        return super.postScale(sx, sy).also {
            this.commitChange()
        }
    }

    override fun postSkew(kx: Float, ky: Float, px: Float, py: Float): Boolean {
        this.beginChange()
        return super.postSkew(kx, ky, px, py).also {
            this.commitChange()
        }
    }

    override fun postSkew(kx: Float, ky: Float): Boolean {
        this.beginChange()
        return super.postSkew(kx, ky).also {
            this.commitChange()
        }
    }

    override fun postTranslate(dx: Float, dy: Float): Boolean {
        this.beginChange()
        return super.postTranslate(dx, dy).also {
            this.commitChange()
        }
    }

    override fun preConcat(other: Matrix?): Boolean {
        this.beginChange()
        return super.preConcat(other).also {
            this.commitChange()
        }
    }

    override fun preRotate(degrees: Float, px: Float, py: Float): Boolean {
        this.beginChange()
        return super.preRotate(degrees, px, py).also {
            this.commitChange()
        }
    }

    override fun preRotate(degrees: Float): Boolean {
        this.beginChange()
        return super.preRotate(degrees).also {
            this.commitChange()
        }
    }

    override fun preScale(sx: Float, sy: Float, px: Float, py: Float): Boolean {
        this.beginChange()
        return super.preScale(sx, sy, px, py).also {
            this.commitChange()
        }
    }

    override fun preScale(sx: Float, sy: Float): Boolean {
        this.beginChange()
        return super.preScale(sx, sy).also {
            this.commitChange()
        }
    }

    override fun preSkew(kx: Float, ky: Float, px: Float, py: Float): Boolean {
        this.beginChange()
        return super.preSkew(kx, ky, px, py).also {
            this.commitChange()
        }
    }

    override fun preSkew(kx: Float, ky: Float): Boolean {
        this.beginChange()
        return super.preSkew(kx, ky).also {
            this.commitChange()
        }
    }

    override fun preTranslate(dx: Float, dy: Float): Boolean {
        this.beginChange()
        return super.preTranslate(dx, dy).also {
            this.commitChange()
        }
    }

    override fun reset() {
        // Counts as a change even when the matrix is already identity.
        this.beginChange()
        super.reset()
        this.commitChange()
    }

    override fun set(src: Matrix?) {
        this.beginChange()
        super.set(src)
        this.commitChange()
    }

    override fun setConcat(a: Matrix?, b: Matrix?): Boolean {
        this.beginChange()
        return super.setConcat(a, b).also {
            this.commitChange()
        }
    }

    override fun setPolyToPoly(
        src: FloatArray?,
        srcIndex: Int,
        dst: FloatArray?,
        dstIndex: Int,
        pointCount: Int
    ): Boolean {
        this.beginChange()
        return super.setPolyToPoly(src, srcIndex, dst, dstIndex, pointCount).also {
            this.commitChange()
        }
    }

    override fun setRectToRect(src: RectF?, dst: RectF?, stf: ScaleToFit?): Boolean {
        // Commits even when setRectToRect returns false, as it does for an empty src rect.
        this.beginChange()
        return super.setRectToRect(src, dst, stf).also {
            this.commitChange()
        }
    }

    override fun setRotate(degrees: Float, px: Float, py: Float) {
        this.beginChange()
        super.setRotate(degrees, px, py)
        this.commitChange()
    }

    override fun setRotate(degrees: Float) {
        this.beginChange()
        super.setRotate(degrees)
        this.commitChange()
    }

    override fun setScale(sx: Float, sy: Float, px: Float, py: Float) {
        this.beginChange()
        super.setScale(sx, sy, px, py)
        this.commitChange()
    }

    override fun setScale(sx: Float, sy: Float) {
        this.beginChange()
        super.setScale(sx, sy)
        this.commitChange()
    }

    override fun setSinCos(sinValue: Float, cosValue: Float, px: Float, py: Float) {
        this.beginChange()
        super.setSinCos(sinValue, cosValue, px, py)
        this.commitChange()
    }

    override fun setSinCos(sinValue: Float, cosValue: Float) {
        this.beginChange()
        super.setSinCos(sinValue, cosValue)
        this.commitChange()
    }

    override fun setSkew(kx: Float, ky: Float, px: Float, py: Float) {
        this.beginChange()
        super.setSkew(kx, ky, px, py)
        this.commitChange()
    }

    override fun setSkew(kx: Float, ky: Float) {
        this.beginChange()
        super.setSkew(kx, ky)
        this.commitChange()
    }

    override fun setTranslate(dx: Float, dy: Float) {
        this.beginChange()
        super.setTranslate(dx, dy)
        this.commitChange()
    }

    override fun setValues(values: FloatArray?) {
        this.beginChange()
        super.setValues(values)
        this.commitChange()
    }


}
