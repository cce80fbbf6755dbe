/*
 * A /user/info answer's code and msg as strings; getUserInfo stores flb only when code is "1".
 */
package com.sdk.aiqu.domain;

public class User {
    public String code;
    public String msg;
}
