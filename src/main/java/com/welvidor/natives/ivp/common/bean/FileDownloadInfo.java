/*
 * One file to fetch, with a remote address, a local path, a kind and a download state. Each field
 * has a plain setter with no checks.
 */
package com.welvidor.natives.ivp.common.bean;

/**
 * 一个待下载的资源文件（礼物动画、座驾、徽章图片等）。
 */
public class FileDownloadInfo {
    private String url;
    private String path;//本地保存路径
    private int type;
    /**
     * Stays 0 until set, which by the values noted here means not yet downloaded.
     */
    private int state;//0未下载 1已下载

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
