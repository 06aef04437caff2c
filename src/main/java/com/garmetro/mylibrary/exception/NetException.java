/*
 * Checked exception with a fixed message and no cause.
 */
package com.garmetro.mylibrary.exception;

/**
 * 无可用网络
 */
public class NetException extends Exception {

    public NetException() {
        super("network unavailable");
    }
}
