// Stand-in for the Alibaba network SDK's Cancelable (anet.channel.request), which no registry here
// serves: something in flight that can be cancelled.
package anet.channel.request;

public interface Cancelable {
    void cancel();
}
