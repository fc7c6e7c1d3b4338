package jp.co.ixvomex.awapi;

import java.util.HashMap;

/**
 * Process-wide settings of the API client.
 */
public abstract class AWapiConfig {
    /** Basic auth used by a downloader that has none of its own. */
    public static String authUser;
    public static String authPassword;

    /** Sign-in state, sent as request parameters (session_id, ...) while set. */
    public static String sessionId;
    public static String sessionToken;
    public static String userId;
    public static String userToken;

    /** A cached answer and its key; DailyLoginResetTask clears them. */
    public static HashMap<String, String> cache;
    public static String cacheKey;

    public static int connectTimeoutMillis = 15000;
    public static int readTimeoutMillis = 30000;
}
