/*
 * A server reply whose data is a list of T, alongside the shared status and msg.
 */
package com.garteren.http.result;

import java.util.List;

/** 列表的回复。 */
public class CommonListResult<T> extends BaseResult {

    public List<T> data;
}
