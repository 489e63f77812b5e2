package com.mellevia.sdk.moduel.pay;

/**
 * 游戏传入的支付信息。
 */
public class GameMoneyInfo {
    // 商品名
    public String productName;
    // 商品ID
    public String productId;
    // 金额，单位分
    public float money;
    // 透传参数
    public String gamePayExtra;
    // 角色ID
    public String roleId;
    // 游戏订单号
    public String gameOrderNo;
}
