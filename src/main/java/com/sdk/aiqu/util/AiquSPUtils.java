/*
 * Writes one boolean to the private "aiqu_sdk" preferences; apply saves asynchronously, so the
 * call returns before the disk write ends.
 */
package com.sdk.aiqu.util;

import android.content.Context;

/** The SDK's shared preferences. */
public class AiquSPUtils {
    public static final String SP_NAME = "aiqu_sdk";

    public static void saveValue(Context context, String key, boolean value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
