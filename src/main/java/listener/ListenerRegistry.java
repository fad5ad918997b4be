package listener;

import com.welvidor.natives.ivp.common.widget.GiftTrackRunnerView;

/**
 * 监听器注册接口
 */
public interface ListenerRegistry {
    /**
     * 注册监听器
     * @param listener 监听器
     */
    void registerListener(GiftTrackRunnerView listener);
    
    /**
     * 重置注册表
     */
    void onRegistryReset();
}
