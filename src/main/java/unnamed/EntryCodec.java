/*
 * Turns a NetworkResponse's status code, request and response times and headers into
 * newline-terminated text, and parses that layout back. writeEntry emits four numeric lines (code,
 * request millis, response millis, header line count) and then one name:value line per header
 * value. readEntry takes the same fields in the same order from successive source.v1() calls, so
 * the two methods must keep the field order in step.
 */
package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Metadata
public final class EntryCodec {
    @NonNull2
    public static final EntryCodec INSTANCE = new EntryCodec();

    @NonNull2
    public final NetworkResponse readEntry(@NonNull2 BufferedSource source) {
        try {
            int code = Integer.parseInt(source.v1());
            long requestMillis = Long.parseLong(source.v1());
            long responseMillis = Long.parseLong(source.v1());
            NetworkHeaders.Builder builder = new NetworkHeaders.Builder();
            // This count bounds how many more values are consumed; a count of 0 builds an empty
            // header set.
            int headerCount = Integer.parseInt(source.v1());
            for (int i = 0; i < headerCount; ++i) {
                HeaderUtil.addHeaderLine(builder, source.v1());
            }
            return new NetworkResponse(code, requestMillis, responseMillis, builder.build(), null, null, 48, null);
        } catch (Throwable thrown) {
            // A NumberFormatException from a malformed number, or any other failure, leaves this
            // method as the same exception object rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    public final void writeEntry(@NonNull2 NetworkResponse response, @NonNull2 ByteSink sink) throws IOException {
        sink.writeDecimal(response.getCode()).writeByte(10);
        sink.writeDecimal(response.getRequestMillis()).writeByte(10);
        sink.writeDecimal(response.getResponseMillis()).writeByte(10);
        Set<Map.Entry<String, List<String>>> set = response.getHeaders().b().entrySet();
        // Counts values, not names: headers {A:[1,2], B:[3]} give a count of 3 and then the lines
        // A:1, A:2 and B:3.
        int count = 0;
        for (Map.Entry<String, List<String>> entry : set) {
            count += entry.getValue().size();
        }
        sink.writeDecimal(count).writeByte(10);
        for (Map.Entry<String, List<String>> entry : set) {
            for (String string : entry.getValue()) {
                sink.writeUtf8(entry.getKey()).writeUtf8(":").writeUtf8(string).writeByte(10);
            }
        }
    }

    // Rethrows any exception, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
