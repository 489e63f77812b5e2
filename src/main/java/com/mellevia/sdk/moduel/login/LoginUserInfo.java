package com.mellevia.sdk.moduel.login;

/**
 * 本地保存的一个登录账号（UserDatabase 中的一行）。
 */
public class LoginUserInfo {
    // 用户名
    public String userName;
    // 密码
    public String passwd;
    // 自动登录token
    public String autoToken;
    // 登录次数
    public int count;
}
