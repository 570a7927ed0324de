// Stand-in for the platform's local-cache settings: timeout in seconds, item limit, memory limit, time-to-live or time-to-idle.
package kd.bos.cache;

public class CacheConfigInfo {
    private int timeout;
    private int maxItemSize;
    private boolean timeToLive;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getMaxItemSize() {
        return maxItemSize;
    }

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    /** Not kept: the local cache stand-in limits items, not memory. */
    public void setMaxMemSize(int maxMemSize) {
    }

    public boolean isTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(boolean timeToLive) {
        this.timeToLive = timeToLive;
    }
}
