/*
 * A shared build row: title, description, author, target object, free-form mods, others and
 * arcanes, and a list of reports. Only reports has a setter, so an instance made to change reports
 * carries no other non-null field.
 */
package com.wf.cephalon.BmobBean;

import cn.bmob.v3.BmobObject;

import java.util.List;

public class WarframeBuilder extends BmobObject {
    private String title;
    private String desc;
    private String user;
    private String object;

    // Typed as Object: the Flutter side uploads them as lists or maps.
    private Object mods;
    private Object others;
    private Object arcanes;
    /**
     * The tests write and read it as a list of strings, such as a single "spam".
     */
    private List<Object> reports;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUser() {
        return user;
    }

    public String getObject() {
        return object;
    }

    public Object getMods() {
        return mods;
    }

    public Object getOthers() {
        return others;
    }

    public Object getArcanes() {
        return arcanes;
    }

    public List<Object> getReports() {
        return reports;
    }

    public void setReports(List<Object> reports) {
        this.reports = reports;
    }
}
