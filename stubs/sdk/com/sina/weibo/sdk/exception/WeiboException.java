/*
 * Stand-in for the old Sina Weibo SDK's WeiboException, which no registry serves: a failed Weibo
 * request.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    /**
     * Only the message constructor; the SDK's also takes a cause.
     */
    public WeiboException(String message) {
        super(message);
    }
}
