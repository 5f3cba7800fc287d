/*
 * Stand-in for Baidu statistics' send strategies (statistics service).
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START
}
