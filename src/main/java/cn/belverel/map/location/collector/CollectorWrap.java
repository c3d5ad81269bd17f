/*
 * Wraps an ICollector and starts it only when initilazeCollector returns true, discarding the
 * start result; stop is forwarded unconditionally.
 */
package cn.belverel.map.location.collector;

public class CollectorWrap {

    private ICollector iCollector;

    public CollectorWrap(ICollector iCollector) {
        this.iCollector = iCollector;
    }


    public void startCollector() {
        if (iCollector.initilazeCollector()) {
            iCollector.startCollector();
        }
    }

    public void stopCollector() {
        iCollector.stopCollector();
    }
}
