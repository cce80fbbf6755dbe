/*
 * Process-wide settings in public static fields, so every class shares one copy; apart from
 * SERVER_URL each is null until something assigns it.
 */
package com.priredex.sdkproxy.config;

/** The channel's settings of the running game, filled by GameApi.sdkInit. */
public class GameConfig {
    /** The channel login server's address, a setting. */
    public static String SERVER_URL = "https://sdk-api.example";
    public static String APPID;
    public static String APPKEY;
    public static String GAMEID;
    public static String CPID;
    public static String CHANNEL_ID;
    public static String CHANNEL_GAMEID;
    public static String CHANNEL_GAMENAME;
    /** The game's user id from the last login. */
    public static String UID;
}
