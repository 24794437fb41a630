/*
 * Part of the local server: the app's user accounts, kept in memory. New accounts are not VIP.
 */
package localserver;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Accounts {

    public static class User {
        public final String id;
        public String phone;
        public String password;
        /** Key the user's signed requests are signed with; handed out at login. */
        public String secretKey;
        /** payState: 0 none, 2 VIP (as the app reads it). */
        public int payState;
        public String vipEndTime = "";
        /** Sign-in types joined to this account ("phone", "qq", "wechat", "sina"). */
        public final Set<String> linkedTypes = ConcurrentHashMap.newKeySet();
        /** The user's AI requests with their replies, oldest first (AiApi). */
        public final List<Map<String, Object>> aiHistory = Collections.synchronizedList(new ArrayList<>());
        /** Error reports the user sent from the AI tools. */
        public final List<String> reports = Collections.synchronizedList(new ArrayList<>());

        User(String id) {
            this.id = id;
        }
    }

    private final AtomicInteger nextId = new AtomicInteger(10001);
    public final Map<String, User> byId = new ConcurrentHashMap<>();
    /** The verification code last sent to each phone number, until it is used. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    final SecureRandom random = new SecureRandom();

    public User create(String phone, String password) {
        User user = new User(String.valueOf(nextId.getAndIncrement()));
        user.phone = phone;
        user.password = password;
        user.secretKey = randomHex();
        if (phone != null) {
            user.linkedTypes.add("phone");
        }
        byId.put(user.id, user);
        return user;
    }

    /** 32 random hex digits, for keys and identifiers. */
    String randomHex() {
        return String.format("%032x", new BigInteger(128, random));
    }

    public User byPhone(String phone) {
        for (User user : byId.values()) {
            if (phone != null && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }
}
