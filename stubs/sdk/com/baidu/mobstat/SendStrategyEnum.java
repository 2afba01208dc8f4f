package com.baidu.mobstat;

/**
 * Stand-in for Baidu mobstat's SendStrategyEnum, which no registry serves: when logs would be sent.
 */
public enum SendStrategyEnum {
    APP_START
}
