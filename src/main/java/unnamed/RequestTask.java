/*
 * Wraps one request built from a RequestConfig and sends it when run, unless cancel came first.
 * Before sending, it appends any stored cookie for the URL, stamps the timing fields and hands the
 * request to the session layer with a callback bound to this task. The static accessors expose its
 * counters and config.
 */
package unnamed;

import android.text.TextUtils;

import anet.channel.request.Cancelable;
import anet.channel.request.Request;
import anet.channel.util.StringUtils;

public class RequestTask implements CancelableTask{
    public RequestConfig config;
    public Request request;
    /**
     * volatile makes a cancel from another thread visible to run and to the cancelable check.
     */
    public volatile boolean canceled = false;
    public volatile Cancelable cancelable = null;
    public int retryCount = 0;
    public int sendCount = 0;
    public RequestTask(RequestConfig config) {
        this.config = config;
        this.request = config.options.buildRequest();
    }

    public static int setRetryCount(RequestTask task, int retryCount) {
        task.retryCount = retryCount;
        return retryCount;
    }

    public static RequestConfig getConfig(RequestTask task) {
        return task.config;
    }

    public static int incrementSendCount(RequestTask task) {
        // Post-increment, so this returns the count before this send.
        return task.sendCount++;
    }

    public static int getSendCount(RequestTask task) {
        return task.sendCount;
    }

    public static int getRetryCount(RequestTask task) {
        return task.retryCount;
    }

    public static Request getRequest(RequestTask task) {
        return task.request;
    }

    @Override
    public void cancel() {
        canceled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public void run() {
        if (canceled) {
            return;
        }
        if (config.options.isCookieEnabled()) {
            String cookie = CookieHolder.getCookie(config.options.getUrl());
            if (!TextUtils.isEmpty(cookie)) {
                Request.Builder additionBuilder = request.newBuilder();
                String originalCookie = request.getHeaders().get("Cookie");
                // A stored cookie is joined after any existing Cookie header with "; ", and is
                // used alone otherwise.
                additionBuilder.addHeader("Cookie", !TextUtils.isEmpty(originalCookie) ? StringUtils.concatString(originalCookie, "; ", cookie) : cookie);

                request = additionBuilder.build();
            }
        }
        request.a.degraded = 2;
        request.a.sendBeforeTime = System.currentTimeMillis() - request.a.reqStart;

        anet.channel.session.b.a(this.request, new RequestTaskCallback(this));
    }
}
