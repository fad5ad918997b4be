package listener;

import com.welvidor.natives.ivp.common.bean.RedEnvelopeBean;

/**
 * 红包发送接口
 * 提供发送红包的功能
 */
public interface RedEnvelopeSender {
    
    /**
     * 发送红包
     *
     * @param info 红包数据封装类
     */
    void sendEnvelope(RedEnvelopeBean info);
}
