/*
 * Read-only row for one downloadable data set: English and Chinese names, a color, an image and a
 * BmobFile. It has no setters, so values arrive only when the row is read.
 */
package com.wf.cephalon.BmobBean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class SyncData extends BmobObject {
    private String name_en;
    private String name_zh;
    private String color;
    private String img;
    private BmobFile file;

    public String getName_en() {
        return name_en;
    }

    public String getName_zh() {
        return name_zh;
    }

    public String getColor() {
        return color;
    }

    public String getImg() {
        return img;
    }

    public BmobFile getFile() {
        return file;
    }
}
