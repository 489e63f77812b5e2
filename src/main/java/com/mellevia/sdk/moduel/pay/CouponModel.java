/*
 * Read-only coupon entry with getters only; form chooses between a discount and an amount, and
 * type holds the coupon's status.
 */
package com.mellevia.sdk.moduel.pay;

/**
 * 玛雅币优惠券，MYBReturnModel 的三类券列表中的一项。
 */
public class CouponModel {
    // 券面值
    private String value;
    // 券形式：1 折扣，其它为金额（元）
    private int form;
    // 券说明
    private String desc;
    // 状态：0 可用，1 已使用，其它已过期
    private int type;
    // 有效期
    private String expire_time;

    public String getValue() {
        return value;
    }

    public int getForm() {
        return form;
    }

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }

    public String getExpire_time() {
        return expire_time;
    }
}
