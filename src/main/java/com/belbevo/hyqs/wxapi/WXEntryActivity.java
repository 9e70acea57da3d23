/*
 * Exposes YSDKWXEntryActivity under this package as an empty subclass that adds no behavior.
 */
package com.belbevo.hyqs.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {

}
