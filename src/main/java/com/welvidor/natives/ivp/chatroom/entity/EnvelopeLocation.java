/*
 * Mutable record of one red envelope's screen position, its number and a selection flag; only the
 * position is set when it is built, and callers fill in the rest through setters.
 */
package com.welvidor.natives.ivp.chatroom.entity;

/**
 * 屏幕上一个红包的位置（左上角的 x、y 边距）。
 */
public class EnvelopeLocation {
    private int x;
    private int y;
    private int no;//红包编号，抢红包时上报
    private boolean select;

    /**
     * no and select keep their Java defaults, 0 and false, until their setters are called.
     */
    public EnvelopeLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
