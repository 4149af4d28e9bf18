package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's accounts, kept in memory for the life of the JVM. The accounts area adds
 * users (login, register, ...); every area finds the caller by the uid and token parameters
 * (Req.user()).
 */
public final class Users {
    public static final class User {
        public final String uid;
        public String token = UUID.randomUUID().toString().replace("-", "");
        public String password;
        /** The user's profile under the app's JSON keys (username, phone, icon, ...). */
        public final Map<String, String> info = new LinkedHashMap<String, String>();

        User(String uid, String password) {
            this.uid = uid;
            this.password = password;
        }
    }

    private static final Map<String, User> USERS = new LinkedHashMap<String, User>();

    /** A new user with the next uid (from 10001) and a fresh token. */
    public static synchronized User add(String password) {
        User u = new User(String.valueOf(10001 + USERS.size()), password);
        USERS.put(u.uid, u);
        return u;
    }

    /** The user whose info[key] equals value, or null. */
    public static synchronized User find(String key, String value) {
        for (User u : USERS.values()) {
            if (value != null && value.equals(u.info.get(key))) {
                return u;
            }
        }
        return null;
    }

    /** The user with this uid and token, or null. */
    public static synchronized User get(String uid, String token) {
        User u = uid == null ? null : USERS.get(uid);
        return u != null && u.token.equals(token) ? u : null;
    }
}
