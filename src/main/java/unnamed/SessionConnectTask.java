/*
 * Runnable that looks up a session for url from the SessionCenter, then records on the
 * RequestStatistic how long the lookup took and whether it found one. It then hands the chosen
 * session to the SessionConnector for sending. SessionConnector.pickSession receives the looked-up
 * session, which may be null, together with fallbackUrl and retryOnFailure. Its result is sent
 * with the sequence number of the connector's current request.
 */
package unnamed;

import anet.channel.Session;
import anet.channel.SessionCenter;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.HttpUrl;

public class SessionConnectTask implements Runnable {
    public final SessionConnector connector;
    public final boolean retryOnFailure;
    public final SessionCenter sessionCenter;
    public final HttpUrl url;

    public SessionConnectTask(SessionConnector sessionConnector, SessionCenter sessionCenter, HttpUrl httpUrl, RequestStatistic requestStatistic, HttpUrl fallbackUrl, boolean retryOnFailure) {
        this.connector = sessionConnector;
        this.sessionCenter = sessionCenter;
        this.url = httpUrl;
        this.statistic = requestStatistic;
        this.fallbackUrl = fallbackUrl;
        this.retryOnFailure = retryOnFailure;
    }

    public final RequestStatistic statistic;
    public final HttpUrl fallbackUrl;

    @Override
    public void run() {
        long currentTimeMillis = System.currentTimeMillis();
        Session session = this.sessionCenter.get(this.url, anet.channel.entity.c.a, 3000L);
        // Wall-clock time is measured around the lookup call alone.
        this.statistic.connWaitTime = System.currentTimeMillis() - currentTimeMillis;
        this.statistic.spdyRequestSend = session != null;
        SessionConnector.sendWithSession(this.connector, SessionConnector.pickSession(this.connector, session, this.sessionCenter, this.fallbackUrl, this.retryOnFailure), this.connector.requestContext.request.getSeq());
    }
}
