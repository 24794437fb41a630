/*
 * Part of the local server: the app's user accounts, kept in memory. New accounts are not VIP.
 */
package localserver;

import java.util.Map;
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

        User(String id) {
            this.id = id;
        }
    }

    private final AtomicInteger nextId = new AtomicInteger(10001);
    public final Map<String, User> byId = new ConcurrentHashMap<>();

    public User create(String phone, String password) {
        User user = new User(String.valueOf(nextId.getAndIncrement()));
        user.phone = phone;
        user.password = password;
        byId.put(user.id, user);
        return user;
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
