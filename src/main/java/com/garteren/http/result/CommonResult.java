/*
 * A server reply whose data is a single T, alongside the shared status and msg.
 */
package com.garteren.http.result;

/** 单个对象的回复。 */
public class CommonResult<T> extends BaseResult {

    public T data;
}
