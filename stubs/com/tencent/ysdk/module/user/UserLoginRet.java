/*
 * Stand-in for YSDK's login result: ret 0 is a signed-in account, else flag and msg say why not.
 */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int ret = 0;
    public int flag = 0;
    public String msg = "";
    public String open_id = "";
    public String access_token = "";
    public String pay_token = "";
    public String pf = "";
    public String pf_key = "";
}
