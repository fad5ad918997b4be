/*
 * Reports a seat state change with two int values and a flag named updateList.
 */
package listener;

/**
 * 座位状态监听器接口，用于处理座位状态变更事件
 */
public interface SeatStateListener {
    void onSeatStateChanged(int progress, int storeNum, boolean updateList);
}
