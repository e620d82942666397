/*
 * A bean holding one openId, for stored login JSON such as {"openId":"player"}.
 */
package com.example.littleGame.model;

/**
 * The stored "login" record.
 */
public class LoginInfo {
    private String openId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
