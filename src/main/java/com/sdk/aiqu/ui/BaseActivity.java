/*
 * The common base of the SDK's activities: it keeps itself as mContext, closes on popViewFromStack
 * and reads the username from WancmsSDKAppService.
 */
package com.sdk.aiqu.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sdk.aiqu.util.WancmsSDKAppService;

/** The SDK's screens. */
public class BaseActivity extends Activity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /** Closes this screen. */
    public void popViewFromStack() {
        finish();
    }

    /** The signed-in user's name. */
    public String get_username() {
        // Null before a login and after loginOut.
        return WancmsSDKAppService.username;
    }
}
