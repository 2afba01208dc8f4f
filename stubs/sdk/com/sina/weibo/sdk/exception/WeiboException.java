package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the old Sina Weibo SDK's WeiboException, which no registry serves: a failed Weibo
 * request.
 */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
