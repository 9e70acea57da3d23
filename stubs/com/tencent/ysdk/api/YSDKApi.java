/*
 * Stand-in for Tencent's YSDK (sign-in, recharge, anti-addiction); the service is not rebuilt here.
 * Each call is logged under the tag TAG. A login answers for the account named by the system
 * property ysdk.user; with none, QQ answers user-cancelled and WeChat answers nothing, as when the
 * user backs out of WeChat. A recharge answers unpaid, a moment later as a user would, unless a
 * test has set rechargeAnswer.
 */
package com.tencent.ysdk.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
    public static final String TAG = "YSDK";
    public static final int FLAG_USER_CANCEL = 1001;
    public static final long RECHARGE_ANSWER_DELAY = 2000;

    /** Set only by a test's own call; null answers unpaid. */
    public static PayRet rechargeAnswer = null;

    private static UserListener sUserListener = null;

    public static void init() {
        Log.i(TAG, "init");
    }

    public static void setUserListener(UserListener listener) {
        sUserListener = listener;
    }

    public static void login(ePlatform platform) {
        Log.i(TAG, "login " + platform);
        String user = System.getProperty("ysdk.user", "");
        final UserLoginRet ret = new UserLoginRet();
        if (user.length() > 0) {
            ret.open_id = token("open_id", platform, user);
            ret.access_token = token("access_token", platform, user);
            ret.pay_token = token("pay_token", platform, user);
            ret.pf = "ysdk_" + platform.name().toLowerCase();
            ret.pf_key = token("pf_key", platform, user);
        } else if (platform == ePlatform.QQ) {
            ret.ret = 1;
            ret.flag = FLAG_USER_CANCEL;
            ret.msg = "user cancelled";
        } else {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                sUserListener.OnLoginNotify(ret);
            }
        });
    }

    private static String token(String kind, ePlatform platform, String user) {
        return UUID.nameUUIDFromBytes((kind + ":" + platform + ":" + user).getBytes()).toString()
                .replace("-", "").toUpperCase();
    }

    public static void logout() {
        Log.i(TAG, "logout");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void setSensitivePermissionSwitchStatus(boolean on) {
        Log.i(TAG, "setSensitivePermissionSwitchStatus " + on);
    }

    public static void setAntiAddictGameStart() {
        Log.i(TAG, "setAntiAddictGameStart");
    }

    public static void setAntiAddictGameEnd() {
        Log.i(TAG, "setAntiAddictGameEnd");
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
            String ysdkExt, final PayListener listener) {
        Log.i(TAG, "recharge zone " + zoneId + " coins " + saveValue + " icon " + resData.length + " bytes");
        // No pay screen is shown and isCanChange and ysdkExt are ignored, unlike YSDK, whose
        // recharge opens a payment UI.
        final PayRet ret = rechargeAnswer != null ? rechargeAnswer : new PayRet(1, 0, 1);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                listener.OnPayNotify(ret);
            }
        }, RECHARGE_ANSWER_DELAY);
    }
}
