/*
 * Stand-in for Tencent GDT's ad SDK entry (the ad service is not rebuilt here).
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
        Log.i("GDT", "init " + appId);
    }
}
