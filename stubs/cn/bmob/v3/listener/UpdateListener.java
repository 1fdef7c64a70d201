/*
 * Stand-in for the Bmob SDK's UpdateListener, which no registry here serves: called once a cloud call ends.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {
    public abstract void done(BmobException e);
}
