/*
 * Runnable that ends a request as timed out if nothing has finished it yet. It marks the task
 * finished, records timeout statistics once, releases the task and sends the callback a finish
 * event with code -202.
 */
package unnamed;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.ALog;
import anet.channel.util.ErrorConstant;

import anetwork.channel.aidl.DefaultFinishEvent;

public class RequestTimeoutTask implements Runnable {
    public final RequestHolder request;

    public RequestTimeoutTask(RequestHolder request) {
        this.request = request;
    }

    @Override
    public void run() {
        // The compareAndSet makes run a no-op once finished is already true, so the callback fires
        // at most once from here.
        if (this.request.task.finished.compareAndSet(false, true)) {
            RequestStatistic rs2 = this.request.task.info.statistic;
            // isDone separately keeps the status, end time, log entry and monitor report from
            // being written twice.
            if (rs2.isDone.compareAndSet(false, true)) {
                rs2.statusCode = -202;
                rs2.msg = ErrorConstant.getErrMsg(rs2.statusCode);
                rs2.rspEnd = System.currentTimeMillis();
                ALog.e("anet.UnifiedRequestTask", "task time out", this.request.task.requestId, "rs", rs2);
                AppMonitor.getInstance().commitStat(new ExceptionStatistic(rs2.statusCode, null, rs2, null));
            }
            // The task is released before the callback learns of the finish.
            this.request.task.release();
            this.request.task.callback.onFinish(new DefaultFinishEvent(-202, null, this.request.task.info.getConnectionInfo()));
        }
    }
}
