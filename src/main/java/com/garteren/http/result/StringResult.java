/*
 * A server reply whose data is plain text, alongside the shared status and msg.
 */
package com.garteren.http.result;

/** 字符串的回复。 */
public class StringResult extends BaseResult {

    public String data;
}
