/*
 * Returns the given CodecRegistry.Builder unchanged; the ImageLoaderImplBuilder argument is never
 * read.
 */
package unnamed;

public final class PairSelectKt {
	@NonNull2
	public static final CodecRegistry.Builder selectFirst(@NonNull2 final CodecRegistry.Builder $this$selectFirst, @NonNull2 final ImageLoaderImpl.ImageLoaderImplBuilder other) {
		return $this$selectFirst;
	}
}
