/*
 * Callback for when a resource has finished loading.
 */
package com.welvidor.natives.ivp.common.util;

public interface ResourceLoadListener {
	//提示接口
	void ResLoadFinished();
}
