/*
 * What showLogin passes on success: the stored username plus the server's logintime and sign.
 */
package com.sdk.aiqu.domain;

public class LogincallBack {
    public String username;
    public long logintime;
    public String sign;

    public LogincallBack(String username, long logintime, String sign) {
        this.username = username;
        this.logintime = logintime;
        this.sign = sign;
    }
}
