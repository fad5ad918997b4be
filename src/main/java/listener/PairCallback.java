package listener;

/**
 * 双参数回调
 */
public interface PairCallback {
    /**
     * @param param1 第一个参数
     * @param param2 第二个参数
     */
    void onPairChanged(int param1, int param2);
}
