/*
 * Stand-in for the Bmob SDK's BmobFile, which no registry here serves: a file column's name and URL.
 */
package cn.bmob.v3.datatype;

public class BmobFile {
    private String filename;
    private String url;

    public String getFilename() {
        return filename;
    }

    public String getFileUrl() {
        return url;
    }
}
