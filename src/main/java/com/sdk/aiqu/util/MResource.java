/*
 * Finds resource ids by type and name at run time, in whatever package hosts the given context.
 */
package com.sdk.aiqu.util;

import android.content.Context;

public class MResource {

    /** The id of the resource of this type and name in the app's package, 0 when there is none. */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
