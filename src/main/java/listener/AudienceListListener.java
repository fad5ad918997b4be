/*
 * Receives audience-list events: a loaded user list, removal and kick notices passed as strings,
 * and a reset.
 */
package listener;

import com.welvidor.natives.ivp.mobile.bean.AudienceUserBean;

import java.util.List;

/**
 * 观众列表监听器接口
 */
public interface AudienceListListener {
    void onAudienceListLoaded(List<AudienceUserBean> userList);
    void onAudienceRemoved(String info);
    void reset();
    void onUserKicked(String info);
}
