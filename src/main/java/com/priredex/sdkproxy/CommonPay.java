/*
 * An immutable payment request: only the constructor sets the four fields and nothing but getters
 * reads them, so a request can't change once built.
 */
package com.priredex.sdkproxy;

/** A payment the game asks for: the price in 元, its subject and description, and the game's own data. */
public class CommonPay {
    /**
     * Kept as given; nothing here rounds or checks it, so a zero or negative price passes through.
     */
    private double price;
    private String subject;
    private String desc;
    private String userdata;

    public CommonPay(double price, String subject, String desc, String userdata) {
        this.price = price;
        this.subject = subject;
        this.desc = desc;
        this.userdata = userdata;
    }

    public double getPrice() {
        return price;
    }

    public String getSubject() {
        return subject;
    }

    public String getDesc() {
        return desc;
    }

    public String getUserdata() {
        return userdata;
    }
}
