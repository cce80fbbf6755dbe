/*
 * Callbacks the game activity calls from its matching lifecycle methods so the SDK sees each
 * event; every lifecycle call receives the Activity itself.
 */
package com.priredex.sdkproxy.listener;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/** The game activity's lifecycle, forwarded to the SDK. */
public interface SdkControllorListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewItent(Activity activity, Intent intent);

    /**
     * An overload beside the one taking the new Configuration, so an implementer must provide
     * both.
     */
    void onConfigurationChanged();

    void onConfigurationChanged(Configuration configuration);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
