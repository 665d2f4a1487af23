/*
 * Value class wrapping one string, which public inline functions may read.
 */
package unnamed

@kotlin.jvm.JvmInline
value class CpuInfo(@PublishedApi internal val info: String)
