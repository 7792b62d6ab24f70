/*
 * Mutable holder that pairs a long time value with an int count. Both are set in the constructor
 * and can be replaced through the setters.
 */
package app.model;

public class Timestamped {
    private long time;
    private int count;

    public Timestamped(long time,int count) {
        this.time = time;
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCount() {
        return count;
    }
}
