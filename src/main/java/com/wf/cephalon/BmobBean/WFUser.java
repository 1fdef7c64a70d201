/*
 * Extends the Bmob user record with profile and account fields. The nickname, avatar and coin
 * getters replace a null field with an empty string or zero and store that default, so these
 * getters never return null.
 */
package com.wf.cephalon.BmobBean;

import cn.bmob.v3.BmobUser;

public class WFUser extends BmobUser {
    private String nickname;
    private String avator;

    private boolean isVIP;
    private Integer coin;
    private boolean violation;
    private boolean wantClose;

    public String getNickname() {
        if (null == nickname) {
            nickname = "";
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvator() {
        if (null == avator) {
            avator = "";
        }
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public boolean isVIP() {
        return isVIP;
    }

    public void setVIP(boolean VIP) {
        isVIP = VIP;
    }

    /**
     * A coin count that was never set reads as 0, and that 0 is written back into the field.
     */
    public Integer getCoin() {
        if (null == coin) {
            coin = 0;
        }
        return coin;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
    }

    public boolean violation() {
        return violation;
    }

    public void setWantClose(boolean wantClose) {
        this.wantClose = wantClose;
    }
}
