/*
 * Stand-in for YSDK's recharge result: ret 0 with payState 0 is paid.
 */
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret = 0;
    public int flag = 0;
    public int payState = 0;

    public PayRet(int ret, int flag, int payState) {
        this.ret = ret;
        this.flag = flag;
        this.payState = payState;
    }
}
