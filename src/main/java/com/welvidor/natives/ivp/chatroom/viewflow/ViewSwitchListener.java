package com.welvidor.natives.ivp.chatroom.viewflow;

/**
 * A page indicator of a ViewFlow: it is handed the flow, hears every horizontal scroll of it (in
 * pixels, page n starting at n times the flow's width) and every switch to another page.
 */
public interface ViewSwitchListener extends ViewFlow.OnViewSwitchListener {

    void setViewFlow(ViewFlow view);

    void onScrolled(int h, int v, int oldh, int oldv);
}
