/*
 * Two exit outcomes: onExit receives the activity, cancelExit receives nothing.
 */
package com.priredex.sdkproxy.listener;

import android.app.Activity;

public interface SdkExitListener {
    void onExit(Activity activity);

    void cancelExit();
}
