/*
 * Bmob stored object that carries a single untyped data value, which callers get and set.
 */
package com.wf.cephalon.BmobBean;

import cn.bmob.v3.BmobObject;

public class Options extends BmobObject {

    Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
