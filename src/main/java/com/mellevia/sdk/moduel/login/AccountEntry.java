/*
 * Public fields filled with string values; getGender is the only conversion and turns the gender
 * code into a number, e.g. "2" gives 2.
 */
package com.mellevia.sdk.moduel.login;

/**
 * 当前登录账号的信息：绑定手机、昵称、性别和客服联系方式。
 */
public class AccountEntry {
    // 绑定的手机号，未绑定为空
    public String boundMobile;
    // 是否首次登录，"1" 为首次
    public String isFirstLogin;
    // 昵称
    public String nickName;
    // 性别，"1" 男，"2" 女
    public String gender;
    // 客服QQ
    public String qq;
    // 客服微信
    public String wx;
    // QQ群
    public String qqClub;
    // QQ群key
    public String qqClubKey;

    /**
     * 性别的数值；为空或不是数字时为 0。
     */
    public int getGender() {
        try {
            return Integer.parseInt(gender);
        } catch (Exception e) {
            return 0;
        }
    }
}
