/*
 * Holds a start time and an end time as longs, plus an int count, with no check that the start
 * comes before the end. Being Serializable, it can be written with Java object serialization.
 */
package rank.data;

import java.io.Serializable;

public class RankTimeRange implements Serializable {

    private long startTime;

    private long endTime;

    private int count;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
