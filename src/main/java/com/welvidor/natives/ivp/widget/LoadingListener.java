package com.welvidor.natives.ivp.widget;

/**
 * Callbacks of xRecyclerView: a pull past the refresh header asks for a refresh, reaching the end
 * of the list asks for the next page.
 */
public interface LoadingListener {

    void onRefresh();

    void onLoadMore();
}
