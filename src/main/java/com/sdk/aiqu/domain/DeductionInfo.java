/*
 * A mutable coupon bean: GetDataImpl.deductionListImpl fills cid and coupon_money, and isSelect
 * starts false.
 */
package com.sdk.aiqu.domain;

/** A coupon (抵用券) of the user. */
public class DeductionInfo {
    /**
     * Matched against DeductionActivity's "cid" extra to mark the chosen coupon.
     */
    private String cid;
    private String coupon_money;
    private boolean isSelect;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCoupon_money() {
        return coupon_money;
    }

    public void setCoupon_money(String coupon_money) {
        this.coupon_money = coupon_money;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
