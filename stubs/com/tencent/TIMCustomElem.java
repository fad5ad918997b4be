// Stand-in for the Tencent IM SDK (com.tencent.TIMCustomElem): an app-defined part of a message.
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data.clone();
    }

    public byte[] getData() {
        return data.clone();
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }

    @Override
    TIMElem copy() {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data);
        return elem;
    }
}
