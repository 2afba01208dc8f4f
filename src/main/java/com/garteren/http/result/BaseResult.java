package com.garteren.http.result;

import java.io.Serializable;

/** 服务器回复的公共部分：status 为 0 表示成功，msg 为提示。 */
public class BaseResult implements Serializable {

    /**
     * A reply without status stays at 0, which counts as success.
     */
    public int status;
    public String msg;
}
