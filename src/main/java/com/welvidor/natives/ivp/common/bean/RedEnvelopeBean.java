/*
 * A red envelope carried in a room message. fi, msg and timestamp can be set but not read here;
 * fn, info, num and roomId have both a getter and a setter.
 */
package com.welvidor.natives.ivp.common.bean;

/**
 * 聊天室消息中的一个红包（发送者 fi/fn）。
 */
public class RedEnvelopeBean {
    private int fi;
    private String fn;
    private String info;//抢红包时上报的 onlyKey
    private String msg;
    private int num;//红包个数
    private String roomId;
    /**
     * Kept as text, not as a number, so it is passed on as given.
     */
    private String timestamp;

    public void setFi(int fi) {
        this.fi = fi;
    }

    public String getFn() {
        return fn;
    }

    public void setFn(String fn) {
        this.fn = fn;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
