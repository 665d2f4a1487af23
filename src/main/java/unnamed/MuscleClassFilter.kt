/*
 * Keeps only items whose class name is in names; matches casts each item to MuscleBean first.
 */
package unnamed

import com.ralbenex.database.bean.MuscleBean

class MuscleClassFilter<T>(val names: Set<String>) : SuspendPredicate<T> {

    override suspend fun matches(item: T): Boolean {
        return matchesClassName(item as MuscleBean)
    }

    suspend fun matchesClassName(item: MuscleBean): Boolean {
        return names.contains(item.className)
    }
}
