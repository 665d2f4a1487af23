/*
 * Groups four callback interfaces, each extending BaseCallback and receiving an Object context: a
 * result event, a finished event, a response code with a header map, and a received input stream.
 * Only onResponseCode returns a value, a boolean.
 */
package unnamed;

import anetwork.channel.aidl.ParcelableInputStream;

import java.util.List;
import java.util.Map;

public
class NetworkCallbacks {

    public interface ResultCallback extends BaseCallback {
        public void onResult(CallbackEvents.Result result, Object context);
    }

    public interface FinishedCallback extends BaseCallback {
        public void onFinished(CallbackEvents.Finished finished, Object context);
    }

    public interface ResponseCodeCallback extends BaseCallback {
        public boolean onResponseCode(int code, Map<String, List<String>> headers, Object context);
    }

    public interface InputStreamCallback extends BaseCallback {
        public void onInputStreamGet(ParcelableInputStream parcelableInputStream, Object context);
    }
}
