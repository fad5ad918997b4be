/*
 * Stand-in server state (see ApiServer): the accounts and sessions the stand-in API server keeps in
 * memory, and the settings its replies are computed from.
 */
package standin;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class State {

    public static class Account {
        public int uid;
        public String email;
        public String password;
        public String nickName;
        public String mobileNo = "";
        public String sessionId = "";
        public long balance;
        public int richLevel;
        public int level;
        public int vip;
        public int host;
        /** Profile data (1020, 1005, 1008 and the avatar upload): gender 1 or 2 (0 unset), avatar URL, conch. */
        public int gender;
        public String avatarUrl = "";
        public long conch;
        /** The uids this account follows (1017, 1025, 1026; the IM server's user/if reads them). */
        public final Set<Integer> follows = new LinkedHashSet<>();
        /** 1091's isShowBigCustomerReg: 1 while the account is offered the aristocrat (big-customer) registration. */
        public int bigCustomerReg;
    }

    public final Map<String, Account> accountsByEmail = new HashMap<>();
    public final Map<Integer, Account> accountsByUid = new HashMap<>();
    private int nextUid = 100001;

    /** The version the server offers to older clients (1009); null offers none. */
    public String offeredVersion;
    public String offeredVersionMessage = "";
    public int offeredVersionForced;

    /** The last SMS code the server sent to each mobile number: what that phone received. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** The code drawn in the last image-code picture served to each device (by imei). */
    public final Map<String, String> imageCodes = new HashMap<>();

    /** 1091's switches. */
    public int registerType = 1;
    public int fruitGameOpen = 1;
    /** 1091's bigCustomerUrl: the aristocrat registration page's path on this server (PayHandlers serves it). */
    public String bigCustomerPath = "auth/index";

    public Account addAccount(String email, String password, String nickName) {
        Account account = new Account();
        account.uid = nextUid++;
        account.email = email;
        account.password = password;
        account.nickName = nickName;
        accountsByEmail.put(email, account);
        accountsByUid.put(account.uid, account);
        // Each new account goes to the IM service with its nick name, which chats with it show.
        com.tencent.TIMFriendshipManager.getInstance().importAccount(String.valueOf(account.uid), nickName);
        return account;
    }

    /** Opens a new session for the account and returns its id. */
    public String openSession(Account account) {
        account.sessionId = UUID.randomUUID().toString().replace("-", "");
        return account.sessionId;
    }
}
