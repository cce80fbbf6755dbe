/*
 * Pulls one parameter's value out of a query string.
 */
package com.sdk.aiqu.util;

import android.net.Uri;

public class UrlMapUtils {

    /** The decoded value of key in a query string such as "url=...&orderid=...", or null. */
    public static String convertUrl(String query, String key) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no '=' or an empty name; the first matching pair wins, and
            // only the value is decoded, so in "a=b=c" key a gives "b=c".
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return Uri.decode(pair.substring(eq + 1));
            }
        }
        return null;
    }
}
