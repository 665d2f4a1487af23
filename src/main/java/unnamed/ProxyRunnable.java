/*
 * Runs whatever task the host's owner holds, reading that task at run time rather than at
 * construction.
 */
package unnamed;

/**
 * 执行 host 所属对象持有的任务。
 */
public class ProxyRunnable implements Runnable {

    public final TaskHandle host;

    public ProxyRunnable(TaskHandle host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.owner.task.run();
    }
}
