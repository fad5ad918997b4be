// Stand-in for the Umeng push SDK (com.umeng.message.UTrack): holds the alias callback.
package com.umeng.message;

public final class UTrack {
    private UTrack() {
    }

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
