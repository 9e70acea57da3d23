/*
 * Stand-in for YSDK's WeChat entry activity: WeChat is not to be had here, so it only finishes.
 */
package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;
import android.os.Bundle;

public class YSDKWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
