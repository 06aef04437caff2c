// Stand-in for the Sina Weibo SDK (not served): the outcome of a share (errCode 0 = ok, 2 = failed).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String transaction;
}
