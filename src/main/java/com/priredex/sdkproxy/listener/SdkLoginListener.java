/*
 * Login results: one success callback, and two onError overloads that tell an SDK refusal from an
 * unreachable server.
 */
package com.priredex.sdkproxy.listener;

import com.priredex.sdkproxy.entity.AuthEntity;

public interface SdkLoginListener {
    /** url is the game's address that the channel login answered. */
    void onLoginSuccess(AuthEntity authEntity, String url);

    /** The SDK refused the login. */
    void onError(int code, String msg);

    /** The channel login could not be reached. */
    void onError(int code);
}
