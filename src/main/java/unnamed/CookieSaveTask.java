/*
 * A Runnable that parses a Set-Cookie style header, finds the cookie whose name matches
 * CookieHolder's cookieName, and copies it into the holder. It then saves the holder. Nothing
 * happens when the holder is null.
 */
package unnamed;

import anet.channel.util.ALog;

import java.net.HttpCookie;
import java.util.List;

/**
 * Stores the monitored cookie from a cookie header string in the cookie holder.
 */
public class CookieSaveTask implements Runnable {

    public final String cookieString;

    public CookieSaveTask(String cookieString) {
        this.cookieString = cookieString;
    }

    @Override
    public void run() {
        if (CookieHolder.getInstance() != null) {
            try {
                // HttpCookie.parse throws on malformed headers; the catch below logs that and
                // leaves the holder unchanged.
                List<HttpCookie> gettingCookies = HttpCookie.parse(cookieString);
                for (HttpCookie cookie : gettingCookies) {
                    if (cookie.getName().equals(CookieHolder.getInstance().cookieName )) {
                        CookieHolder.getInstance().cookieText = cookie.toString();
                        CookieHolder.getInstance().domain = cookie.getDomain();
                        // The whole header string is kept, not just the matching cookie.
                        CookieHolder.getInstance().rawCookie = cookieString;
                        CookieHolder.getInstance().save();
                        // Only the first cookie with a matching name is stored.
                        return;
                    }
                }

            } catch (Exception e) {
                ALog.e("anet.CookieManager", "cookieMonitorSave error.", null, e);
            }
        }
    }

}
