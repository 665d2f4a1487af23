/*
 * Declares one HTTP exchange built on okhttp Request and Response: writing request headers,
 * opening a body sink for a request of a given length, flushing and finishing the request, and
 * reading response headers, length and body. It also covers cancelling, the connection handle,
 * reuse and a listener. CONNECT_LIMIT is fixed at 100 through Defaults.
 */
package unnamed;

import okhttp3.Response;
import okhttp3.Request;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Transport {
   void cancel();

   @NotNull
   CallHandle getConnection();

   @NotNull
   BodySink openSource(@NotNull Request request, long contentLength) throws IOException;

   void writeRequestHeaders(@NotNull Request request) throws IOException;

   @Nullable
   Headers2 createRequestBody() throws IOException;

   void flushRequest() throws IOException;

   void finishRequest() throws IOException;

   /**
    * Nullable, so an implementation may return no builder; expectContinue tells it the request
    * waited for a continue reply.
    */
   @Nullable
   Response.Builder readResponseHeaders(boolean expectContinue) throws IOException;

   long contentLength(@NotNull Response response) throws IOException;

   @NotNull
   Source2 openResponseBody(@NotNull Response response) throws IOException;

   boolean isReusable();

   @NotNull
   Listener getConnectionListener();

   int CONNECT_LIMIT = Defaults.LIMIT;
   @NotNull
   Defaults DEFAULTS = Defaults.INSTANCE;

   public static final class Defaults {
      /**
       * The value behind CONNECT_LIMIT, a compile-time constant that callers get inlined.
       */
      public static final int LIMIT = 100;
      public static final Defaults INSTANCE = new Defaults();
   }

   /**
    * Callbacks for start, cancel and failure of a NetworkCall, plus the route in use.
    */
   public interface Listener {
      void onStart();

      void cancel();

      void onFailure(@NotNull NetworkCall call, @Nullable IOException error);

      @NotNull
      ProxyRoute getRoute();
   }
}
