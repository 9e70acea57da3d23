/*
 * Stand-in for YSDK's user listener: the login answer.
 */
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);
}
