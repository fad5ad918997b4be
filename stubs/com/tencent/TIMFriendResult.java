// Stand-in for the Tencent IM SDK (com.tencent.TIMFriendResult): how one friend request went.
package com.tencent;

public class TIMFriendResult {
    public static final int ADDED = 0;
    public static final int ALREADY_FRIEND = 1;

    private final String identifier;
    private final int status;

    TIMFriendResult(String identifier, int status) {
        this.identifier = identifier;
        this.status = status;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getStatus() {
        return status;
    }
}
