/*
 * Static fields hold the SDK's shared state, read and written by the screens and tests without any
 * locking.
 */
package com.sdk.aiqu.util;

/** The SDK's state: the server it talks to, the game and the signed-in user. */
public class WancmsSDKAppService {
    /** The SDK server's address, a setting. */
    public static String serverUrl = "https://sdk-api.example";
    /** The game's id on the platform, read from the app's manifest meta-data WANCMS_APPID. */
    public static String appid;
    /**
     * Sent with requests to the server; in the tests an unknown userid makes it ask for a login,
     * and a wrong authkey brings its signature error.
     */
    public static String userid;
    public static String username;
    public static String authkey;
    /** The user's welfare-coin (福利币) balance. */
    public static double flb;
}
