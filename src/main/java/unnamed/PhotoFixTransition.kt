/*
 * Wraps one undoable image-fix step identified by a key, moving operations on and off the shared
 * ImageFixDelegate.operations list. put runs execute and then appends the held operation to the
 * list's tail, logged as redo. load runs execute and then pops the tail into the held operation,
 * logged as undo. For example, with list [A, B], load leaves [A] and holds B, and a following put
 * restores [A, B]. The key round-trips through a Parcel, with readFromParcel storing it via
 * remove.
 */
package unnamed

import android.os.Parcel
import com.ralbenex.newphotofix.ImageFixDelegate

abstract class PhotoFixTransition(private var key: String? = null) : KeyedStore<ImageFixContent> {
    /**
     * Null until setOperation or a load sets it; while it is null, put appends nothing.
     */
    private var operation: PhotoOperation? = null

    /**
     * Overwrites the key with the argument instead of deleting anything, and null is stored as
     * given.
     */
    override fun remove(key: String?) {
        this.key = key
    }

    /**
     * Writes only the key. Overrides must keep reads in readFromParcel in the same order as these
     * writes.
     */
    open fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(getKey())
    }

    open fun readFromParcel(parcel: Parcel) {
        remove(parcel.readString())
    }

    override fun getKey(): String? {
        return key
    }

    abstract fun getTypeCode(): Int
    abstract suspend fun execute(p: ImageFixContent)

    override suspend fun put(p: ImageFixContent) {
        execute(p)
        // 添加到 operations 列表尾部
        operation?.let {
            ImageFixDelegate.operations.add(it)
        }
        val offset = Logger.state().getOffset()
        val depth = Logger.state().getDepth()
        if (Logger.state().isEnabled()) {
            val savedOffset: Int
            val savedDepth: Int
            synchronized(Logger.state()) {
                savedOffset = Logger.state().getOffset()
                savedDepth = Logger.state().getDepth()
            }
            // Log with the values read above, then restore the earlier ones unless they changed meanwhile
            Logger.state().setOffset(offset)
            Logger.state().setDepth(depth)
            try {
                Logger.logTagged("PhotoFixTransition", "redo: operations size=${ImageFixDelegate.operations.size}", operation)
            } finally {
                synchronized(Logger.state()) {
                    if (Logger.state().getOffset() == offset && Logger.state().getDepth() == depth) {
                        Logger.state().setOffset(savedOffset)
                        Logger.state().setDepth(savedDepth)
                    }
                }
            }
        }
    }

    override suspend fun load(p: ImageFixContent) {
        execute(p)
        // 从 operations 列表尾部移除
        operation = ImageFixDelegate.operations.removeLastOrNull()
        val offset = Logger.state().getOffset()
        val depth = Logger.state().getDepth()
        if (Logger.state().isEnabled()) {
            val savedOffset: Int
            val savedDepth: Int
            synchronized(Logger.state()) {
                savedOffset = Logger.state().getOffset()
                savedDepth = Logger.state().getDepth()
            }
            // Log with the values read above, then restore the earlier ones unless they changed meanwhile
            Logger.state().setOffset(offset)
            Logger.state().setDepth(depth)
            try {
                Logger.logTagged("PhotoFixTransition", "undo: operations size=${ImageFixDelegate.operations.size}", operation)
            } finally {
                synchronized(Logger.state()) {
                    if (Logger.state().getOffset() == offset && Logger.state().getDepth() == depth) {
                        Logger.state().setOffset(savedOffset)
                        Logger.state().setDepth(savedDepth)
                    }
                }
            }
        }
    }

    fun setOperation(operation: PhotoOperation?) {
        this.operation = operation
    }

    fun getOperation(): PhotoOperation? {
        return operation
    }
}
