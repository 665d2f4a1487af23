/*
 * Supplies a fixed SizeData, returning the same value on every fetch.
 */
package unnamed

data class RealSizeResolver(val size: SizeData) :
	DataProvider {

	override suspend fun fetch(): SizeData {
		return size
	}
}
