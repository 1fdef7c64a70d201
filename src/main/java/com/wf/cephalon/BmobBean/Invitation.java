/*
 * Holds one invitation-code row: the user who owns it, the user who took it, the code, and whether
 * it was used and rewarded. Each field maps to a column of the row.
 */
package com.wf.cephalon.BmobBean;

import cn.bmob.v3.BmobObject;

public class Invitation extends BmobObject {
    private String username;
    private String inviteUser;
    private String code;

    // Boxed, so that an Invitation made only to set one of them updates only that column.
    private Boolean reward;
    private Boolean used;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getInviteUser() {
        return inviteUser;
    }

    public void setInviteUser(String inviteUser) {
        this.inviteUser = inviteUser;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns null when the row has no reward column, because the field is boxed.
     */
    public Boolean isReward() {
        return reward;
    }

    public void setReward(Boolean reward) {
        this.reward = reward;
    }

    public Boolean isUsed() {
        return used;
    }

    public void setUsed(Boolean used) {
        this.used = used;
    }
}
