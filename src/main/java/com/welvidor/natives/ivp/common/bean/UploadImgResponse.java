/*
 * Image upload reply with a code, a message and two separate links, one for submitting and one for
 * showing. All four fields are read-only.
 */
package com.welvidor.natives.ivp.common.bean;

/**
 * 图片上传的结果。
 */
public class UploadImgResponse {
    private int code;//200成功
    private String message;
    private String url;//提交用的地址
    private String showUrl;//显示用的地址

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getShowUrl() {
        return showUrl;
    }
}
