/*
 * Stand-in server state (see ApiServer): the accounts and sessions the stand-in API server keeps in
 * memory, and the settings its replies are computed from.
 */
package standin;

import java.util.HashMap;
import java.util.Map;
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
    }

    public final Map<String, Account> accountsByEmail = new HashMap<>();
    public final Map<Integer, Account> accountsByUid = new HashMap<>();
    private int nextUid = 100001;

    /** The version the server offers to older clients (1009); null offers none. */
    public String offeredVersion;
    public String offeredVersionMessage = "";
    public int offeredVersionForced;

    /** 1091's switches. */
    public int registerType = 1;
    public int fruitGameOpen = 1;

    public Account addAccount(String email, String password, String nickName) {
        Account account = new Account();
        account.uid = nextUid++;
        account.email = email;
        account.password = password;
        account.nickName = nickName;
        accountsByEmail.put(email, account);
        accountsByUid.put(account.uid, account);
        return account;
    }

    /** Opens a new session for the account and returns its id. */
    public String openSession(Account account) {
        account.sessionId = UUID.randomUUID().toString().replace("-", "");
        return account.sessionId;
    }
}
