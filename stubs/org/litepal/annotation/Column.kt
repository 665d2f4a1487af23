// Stand-in for LitePal's column annotation (org.litepal), which no registry here serves.
package org.litepal.annotation

/** [unique] adds a UNIQUE constraint to the column; [ignore] keeps the field out of the table. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Column(val unique: Boolean = false, val ignore: Boolean = false)
