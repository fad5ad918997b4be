/*
 * Field-free marker type; its toString always returns the fixed text IMLoginSuccess{}.
 */
package com.welvidor.natives.ivp.common.bean.mainpage;

/**
 * 登录IM成功，通知IM关闭，开启其他功能
 */

public class IMLoginSuccess {

    @Override
    public String toString() {
        return "IMLoginSuccess{}";
    }
}
