/*
 * Login outcome from showLogin; loginError also fires on network failure, with code -1.
 */
package com.sdk.aiqu.domain;

public interface OnLoginListener {
    void loginSuccess(LogincallBack info);

    void loginError(LoginErrorMsg msg);
}
