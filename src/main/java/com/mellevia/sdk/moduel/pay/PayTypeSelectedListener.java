package com.mellevia.sdk.moduel.pay;

/**
 * 支付方式或优惠券被选中时回调。
 */
public interface PayTypeSelectedListener {
    /**
     * PayTypeManager 传入选中的支付类型，PayCouponManager 传入可用券列表中的位置。
     */
    void onItemClick(int position);
}
