/*
 * Gives an implementer an AudiencePanel and its AudienceListView in a single call.
 */
package listener;

import com.welvidor.natives.ivp.chatroom.ui.AudiencePanel;

/**
 * 观众列表面板与视图的绑定接口
 */
public interface AudiencePanelBinder {
    void setAudiencePanelAndView(AudiencePanel panel, AudiencePanel.AudienceListView view);
}
