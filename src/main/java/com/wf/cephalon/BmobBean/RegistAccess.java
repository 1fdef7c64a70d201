/*
 * Records, for one device, the accounts registered on it. The list can be read and replaced, but
 * the device can only be set.
 */
package com.wf.cephalon.BmobBean;

import cn.bmob.v3.BmobObject;

import java.util.List;

public class RegistAccess extends BmobObject {
    private List<String> accounts;
    private String device;

    public List<String> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<String> accounts) {
        this.accounts = accounts;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
