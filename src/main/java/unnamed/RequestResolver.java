package unnamed;

/**
 * 将传入的源转换为 CompletableSource
 */
@FunctionalInterface
public interface RequestResolver {
	/**
	 * Both the request source and the returned CompletableSource may be null.
	 */
	@Nullable2
	CompletableSource resolve(@Nullable2 Observable2 requests);

}
