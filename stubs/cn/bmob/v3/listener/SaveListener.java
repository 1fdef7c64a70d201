/*
 * Stand-in for the Bmob SDK's SaveListener, which no registry here serves: called once a cloud call ends.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {
    public abstract void done(T result, BmobException e);
}
