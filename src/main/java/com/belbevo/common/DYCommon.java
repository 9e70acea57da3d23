/*
 * Static layer between the game script and Android that answers parameter queries, reads channel
 * and package data, opens the market and sends callbacks back into the script. A callback goes
 * from notifyScriptListener through DYThreadHelper to doNotify or doNotifyAndReserve on the GL
 * thread, then to Cocos2dxJavascriptJavaBridge.evalString. That call invokes the script function
 * stored under a numeric listener id. Most methods read BelbeVo.theActivity, so they need
 * BelbeVo.onCreate to have run first.
 */
package com.belbevo.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.belbevo.open.common.DYCommonHandlerOpen;
import com.belbevo.open.common.DYRateDlg;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class DYCommon {
    private static DYCommonHandlerOpen mCommonHandler = DYCommonHandlerOpen.getInstance();
    public static void UserAgreeProcotol() {
    }

    public static void tryQuit(String param, int listener) {
        mCommonHandler.tryQuit(param, listener);
    }

    public static String channelName(String param) {
        return dyChannelName("000553");
    }

    /**
     * Keeps the DAYU_CHANNEL meta-data only if it starts with "DY", dropping that prefix: "DY1024"
     * gives "1024", while "1024" or a missing value leaves defChannelName. Only
     * NameNotFoundException is caught.
     */
    private static String dyChannelName(String defChannelName)
    {
        Context context = BelbeVo.theActivity.getApplication();
        try {
            String channelValue = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("DAYU_CHANNEL");
            if (channelValue != null && channelValue.startsWith("DY")) {
                defChannelName = channelValue.substring(2);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defChannelName;
    }

    public static String subChannelName(String param) {
        return "dayu";
    }
    
    /**
     * Dispatches on a case-insensitive key and returns a string for the script side. Unknown keys,
     * and K_APP_RATE and K_SHOW_MARKET, which only start work, fall through to the empty string.
     */
    public static String getParamExt(String param, String ext) {
        if (param.equalsIgnoreCase("K_IS_GUEST")) {
            return "FALSE";
        }
        else if (param.equalsIgnoreCase("K_APK_INFO")) {
            return getApkInfo(ext);
        }
        else if (param.equalsIgnoreCase("K_IS_COMPLEX_FONT")) {
            return isComplexFont() ? "TRUE" : "FALSE";
        }
        else if (param.equalsIgnoreCase("K_PACKAGE_NAME")) {
            return BelbeVo.theActivity.getPackageName();
        }
        else if (param.equalsIgnoreCase("K_COPY_TO_CLIPBOARD")) {
            // ext must be "content;listener", for example "abc;7". Anything that does not split
            // into exactly two parts, including content that itself holds a semicolon, returns
            // "TRUE" without copying. A non-numeric listener makes Integer.valueOf throw to the
            // caller.
            String tmpBlock[] = ext.split(";");
            if (tmpBlock.length != 2) {
                return "TRUE";
            }

            final String content = tmpBlock[0];
            final int listener = Integer.valueOf(tmpBlock[1]);
            BelbeVo.theActivity.runOnUiThread(new Runnable() {
                public void run() {
                    ClipboardManager cmb = (ClipboardManager) BelbeVo.theActivity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData cd = ClipData.newPlainText("BelbeVo_2301", content);
                    cmb.setPrimaryClip(cd);
                    notifyScriptListener("TRUE", content, listener);
                }
            });
            return "TRUE";
        }
        else if (param.equalsIgnoreCase("K_APP_RATE")) {
        	// 应用评分
        	final int listener = Integer.valueOf(ext);
        	BelbeVo.theActivity.runOnUiThread(new Runnable() {
                public void run() {
                    DYRateDlg.showRate(listener);
                }
            });
        }
        else if (param.equalsIgnoreCase("K_GET_PHONE_INFO")) {
            return android.os.Build.FINGERPRINT;
        }
        else if (param.equalsIgnoreCase("K_SHOW_MARKET")) {
            showMarket(ext);
        }
        else if (param.equalsIgnoreCase("K_PACKAGE_VERSION")) {
            PackageManager packageManager = BelbeVo.theActivity.getPackageManager();
            String pkName = BelbeVo.theActivity.getPackageName();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(pkName, PackageManager.GET_SIGNATURES);
                // Joins versionName and versionCode with a dot: versionName "1.2" with code 15
                // gives "1.2.15". If the lookup fails, the result is the empty string.
                return packageInfo.versionName + "." + packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return "";
    }
    
    private static boolean isComplexFont() {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equalsIgnoreCase("zh") &&
            locale.getCountry().equalsIgnoreCase("TW")) {
            return true;
        }
        return false;
    }

    /**
     * Takes the MD5 of the first signing certificate's encoding as hex and adds a check value
     * derived from info. It returns pkName;certHex;check encoded with Base64.DEFAULT, which wraps
     * long output with newlines. The three caught exceptions all lead to "".
     */
    private static String getApkInfo(String info) {
        PackageManager packageManager = BelbeVo.theActivity.getPackageManager(); 
        String pkName = BelbeVo.theActivity.getPackageName();  
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkName, PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            Signature sign = signs[0];
            
            // 证书签名类
            CertificateFactory certFactory = CertificateFactory.getInstance("X509");
            // 获取证书对象
            ByteArrayInputStream ais = new ByteArrayInputStream(sign.toByteArray());
            X509Certificate  cert = (X509Certificate) certFactory.generateCertificate(ais);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] publicKey = md.digest(cert.getEncoded());     
            
            String certStr = DYUtils.toHex(publicKey);
            String x;
            
            // The check value mixes bytes 0, 1, 3 and 4 of info, in the default charset and as
            // numbers, with pkName, the cert hex and info, then hashes the whole string. For info
            // "abcde" the string is 97 + pkName + 98 + certHex + 100 + "abcde" + 101. Info shorter
            // than five bytes throws ArrayIndexOutOfBoundsException, which is not caught here.
            byte[] cs = info.getBytes();
            x = (int) cs[0] + pkName + (int) cs[1] + certStr + (int) cs[3] + info + (int) cs[4];
            x = DYUtils.getMD5(x);
            
            x = pkName + ";" + certStr + ";" + x;
            x = Base64.encodeToString(x.getBytes(), Base64.DEFAULT); 
            return x;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    public static void gotoLink(String url) {
        mCommonHandler.tryGotoLink(url);
    }

    public static void hideLoading() {
        DYThreadHelper.runOnUIThread(BelbeVo.theActivity, "doHideLoading", "");
    }

    public static String MAC() {
        WifiManager wifi = (WifiManager) BelbeVo.theActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
        return (info != null) ? info.getMacAddress() : "";
    }

    public static Context getContext() {
        return BelbeVo.theActivity;
    }

    /**
     * Listener -1 means nobody waits, so nothing is sent, and an empty or null param becomes "{}".
     * Backslashes, double quotes and newlines get one extra level of escaping, and single quotes
     * are dropped, because doNotify embeds the JSON text in a single-quoted script string. For
     * example, a"b becomes a\"b here, JSONObject writes a\\\"b, and the script literal turns that
     * back into a\"b.
     */
    public static void notifyScriptListener(String event, String param, int listener) {
        if (listener != -1) {
            JSONObject data = new JSONObject();
            try {
                if (param == null || param.length() <= 0) {
                    param = (new JSONObject()).toString();
                }
                param = param.replaceAll("\\\\", "\\\\\\\\");
                param = param.replaceAll("\"", "\\\\\"");
                param = param.replaceAll("\n", "\\\\n");
                param = param.replaceAll("'", "");
                data.put("event", event);
                data.put("param", param);
                data.put("listener", listener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The target is named by the string "doNotify", so that method and this string must be
            // renamed together.
            DYThreadHelper.runStaticFunctionOnGLThread(DYCommon.class, "doNotify", data.toString());
        }
    }

    /**
     * Removes the listener id from the JSON and calls dy.utils.popInvoke(id, false) with the rest
     * as a single-quoted string; for listener 7 that is dy.utils.popInvoke(7, false)('{...}'). If
     * param is not valid JSON, the listener stays empty and nothing is evaluated.
     */
    public static void doNotify(String param) {
        String listener = "";
        JSONObject data = null;
        try {
            data = new JSONObject(param);
            listener = data.optString("listener", "");
            data.remove("listener");
        } catch (Exception e) {
        }
        if (listener.length() > 0) {
            Cocos2dxJavascriptJavaBridge.evalString(String.format("dy.utils.popInvoke(%s, false)(%s)", listener, String.format("'%s'", data.toString())));
        }
    }

    public static void notifyScriptListenerEx(String event, String param, int listener, boolean reserved) {
        if (listener != -1) {
            JSONObject data = new JSONObject();
            try {
                if (param == null || param.length() <= 0) {
                    param = (new JSONObject()).toString();
                }
                param = param.replaceAll("\\\\", "\\\\\\\\");
                param = param.replaceAll("\"", "\\\\\"");
                param = param.replaceAll("\n", "\\\\n");
                param = param.replaceAll("'", "");
                data.put("event", event);
                data.put("param", param);
                data.put("listener", listener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (reserved) {
                DYThreadHelper.runStaticFunctionOnGLThread(DYCommon.class, "doNotifyAndReserve", data.toString());
            } else {
                DYThreadHelper.runStaticFunctionOnGLThread(DYCommon.class, "doNotify", data.toString());
            }
        }
    }
    

    public static void doNotifyAndReserve(String param) {
        String listener = "";
        JSONObject data = null;
        try {
            data = new JSONObject(param);
            listener = data.optString("listener", "");
            data.remove("listener");
        } catch (Exception e) {
        }
        if (listener.length() > 0) {
            Cocos2dxJavascriptJavaBridge.evalString(String.format("dy.utils.popInvoke(%s, true)(%s)", listener, String.format("'%s'", data.toString())));
        }
    }

    public static void toMarket(String url) {
        Uri uri = Uri.parse(url);
        final Intent intent = new Intent("android.intent.action.VIEW", uri);
        BelbeVo.theActivity.runOnUiThread(new Runnable() {
            public void run() {
                BelbeVo.theActivity.startActivity(intent);
            }
        });
    }

    /**
     * param is JSON such as {"url":"...","listener":"5"}. The success event goes out right after
     * the intent is posted, not after the market opens. Any failure, including bad JSON or a
     * missing or non-numeric listener, is swallowed and no event is sent.
     */
    public static void showMarket(String param) {
        try {
            JSONObject data = new JSONObject(param);
            String url = data.optString("url");
            String listener = data.optString("listener");
            toMarket(url);
            DYCommon.notifyScriptListener("SHOW_MARKET_SUCC", "", Integer.valueOf(listener));
        } catch (Exception e) {
        }
    }

    public static void evalFunc(String func, String param) {
        Cocos2dxJavascriptJavaBridge.evalString(String.format("dy.utils.evalFunc(%s, true)(%s)", func, param));
    }

}
