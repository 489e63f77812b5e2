/*
 * Plain data holder for an account's token, mobile number, nickname and integer type, read and
 * written only through its getters and setters; nothing is checked or defaulted beyond Java's null
 * and zero.
 */
package com.mellevia.sdk.moduel.account;

public class AccountInfo {
    private String token;
    private String mobile;
    private String nickname;
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
