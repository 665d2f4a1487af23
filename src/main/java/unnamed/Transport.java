package unnamed;

import okhttp3.Response;
import okhttp3.Request;
import java.io.IOException;

/**
 * Steps of one HTTP exchange: write headers and body, flush, finish, then read the response
 * headers and body.
 */
public interface Transport {
   void cancel();

   @gfc
   CallHandle getConnection();

   @gfc
   BodySink openSource(@gfc Request request, long contentLength) throws IOException;

   void writeRequestHeaders(@gfc Request request) throws IOException;

   @fgc
   Headers2 createRequestBody() throws IOException;

   void flushRequest() throws IOException;

   void finishRequest() throws IOException;

   @fgc
   Response.Builder readResponseHeaders(boolean expectContinue) throws IOException;

   long contentLength(@gfc Response response) throws IOException;

   @gfc
   Source2 openResponseBody(@gfc Response response) throws IOException;

   boolean isReusable();

   @gfc
   Listener getConnectionListener();

   /**
    * Shared limit of 100, exposed both directly and through Defaults.
    */
   int CONNECT_LIMIT = Defaults.LIMIT;
   @gfc
   Defaults DEFAULTS = Defaults.INSTANCE;

   public static final class Defaults {
      public static final int LIMIT = 100;
      public static final Defaults INSTANCE = new Defaults();
   }

   public interface Listener {
      void onStart();

      void cancel();

      void onFailure(@gfc NetworkCall call, @fgc IOException error);

      @gfc
      ProxyRoute getRoute();
   }
}
