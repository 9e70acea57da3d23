/*
 * Stand-in for YSDK's platform enum (the sign-in service is not rebuilt here).
 */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ, WX
}
