/*
 * Stand-in for the Bmob SDK's BmobException, which no registry here serves: why a cloud call failed.
 */
package cn.bmob.v3.exception;

public class BmobException extends Exception {
    public BmobException(String message) {
        super(message);
    }
}
