/*
 * A notice row whose only mapped field is its text content.
 */
package com.wf.cephalon.BmobBean;

import cn.bmob.v3.BmobObject;

public class Notice extends BmobObject {
    private String content;

    public String getContent() {
        return content;
    }
}
