/*
 * Read-only result holder: a balance plus three coupon lists split by status, exposed only through
 * getters; any list that was never set stays null.
 */
package com.mellevia.sdk.moduel.pay;

import java.util.List;

/**
 * 玛雅币（myb）第三方返回数据：余额和三类优惠券。
 */
public class MYBReturnModel {
    // 玛雅币余额
    private int myb;
    // 可使用的券
    private List<CouponModel> useful;
    // 已使用的券
    private List<CouponModel> used;
    // 已过期的券
    private List<CouponModel> expired;

    public int getMyb() {
        return myb;
    }

    public List<CouponModel> getUseful() {
        return useful;
    }

    public List<CouponModel> getUsed() {
        return used;
    }

    public List<CouponModel> getExpired() {
        return expired;
    }
}
