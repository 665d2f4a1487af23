// Stand-in for LitePal's model base class (org.litepal), which no registry here serves: a model
// saves itself to and deletes itself from the SQLite store kept by org.litepal.LitePal.
package org.litepal.crud

import org.litepal.LitePal

open class LitePalSupport {
    /** Row id once saved or loaded; 0 before. */
    @JvmField
    internal var baseObjId: Long = 0

    /** Inserts this model, or updates its row when it was saved or loaded before. False on failure. */
    open fun save(): Boolean = LitePal.store.save(this)

    /** Deletes this model's row; returns the number of rows deleted. */
    open fun delete(): Int {
        if (baseObjId <= 0) return 0
        val count = LitePal.delete(javaClass, baseObjId)
        if (count > 0) baseObjId = 0
        return count
    }
}
