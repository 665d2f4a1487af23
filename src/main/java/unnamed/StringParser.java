package unnamed;

public final class StringParser implements Converter2<String, Uri2> {
    @gfc
    @Override
    public Uri2 convert(@gfc String value, @gfc Options parseOptions) {
        // parseOptions is ignored and the string alone decides the result.
        return UriPathSegments.parse(value, null, 1, null);
    }
}
