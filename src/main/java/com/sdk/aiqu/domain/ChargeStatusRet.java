/*
 * Filled by GetDataImpl.getChargeStatus; both flags read false when the server omits them or the
 * request fails.
 */
package com.sdk.aiqu.domain;

public class ChargeStatusRet {
    /** The server found an order of the asked type. */
    public boolean code;
    /** That order is paid. */
    public boolean status;
}
