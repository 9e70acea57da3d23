/*
 * Runs a purchase for DYIAPMgr using YSDK payment and a payment server reached over HTTP. pay
 * stores the JSON order and the script handler, and then sdkPay runs on the UI thread. sdkPay
 * parses the order, shows a progress dialog and first asks the server through tryConsumeDYB to pay
 * for the order. A "SUCCESS" response ends the purchase, and any other response starts
 * YSDKApi.recharge. The recharge result reaches mUnipayStubCallBack, which asks the server again
 * through mUnipayhandler, and afterPay reports the outcome, frees the listener and closes the
 * dialog. Init must run first to build the callbacks, and setParams must run first too, or the
 * server request carries empty login fields.
 */
package com.belbevo.open.common;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYHttpMgr;
import com.belbevo.common.DYIAPMgr;
import com.belbevo.common.DYLoginMgr;
import com.belbevo.common.DYThreadHelper;
import com.tencent.tmgp.hyrjgd.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DYIAPHandlerOpen implements DYIAPMgr.DYIAPHandler {
    private static String TAG = "DYIAPHandlerOpen";
    private static DYIAPHandlerOpen mInstance = null;

    public static DYIAPHandlerOpen getInstance() {
        if (mInstance == null) {
            mInstance = new DYIAPHandlerOpen();
        }
        return mInstance;
    }

    private String mPayParam = "";
    /**
     * Pending script handler, or -1 when idle. While it is set, new init and pay calls fail at
     * once.
     */
    private int mListener = -1;

    private YSDKApi mUnipayAPI = null;
    /**
     * True only from the recharge launch until afterPay runs. tryCheckOrder uses it to decide
     * whether to query the server.
     */
    private boolean mIsPaying = false;
	/**
	 * Every tryConsumeDYB request is sent to this URL with a GET.
	 */
	private String S_NOTIFY_URL = "http://pay.example:9999/Payment/payment/tencentpaycallback";


    public void init(String params, int scriptHandler)
    {
        // The new caller gets the failure, and the pending handler is left untouched.
        if (mListener != -1) {
            DYIAPMgr.onInitFail(params, scriptHandler);
            return;
        }

        mListener = scriptHandler;
        DYThreadHelper.runOnUIThread(mInstance, "doInit", params);
    }

    public void doInit(String params)
    {
        sdkInit();
        // sdkInit only builds the handler and the listener, so success is reported right away.
        DYIAPMgr.onInitSucc(params, mListener);
        mListener = -1;
    }

    @Override
    public void pay(String params, int scriptHandler)
    {
        // Only one purchase can run at a time. A second caller gets onPayFail with its own params.
        if (mListener != -1) {
            DYIAPMgr.onPayFail(params, scriptHandler);
            return;
        }

        mPayParam = params;
        mListener = scriptHandler;
        DYThreadHelper.runOnUIThread(mInstance, "doPay", params);
    }

    public void doPay(String params)
    {
        sdkPay();
    }

    private void afterPay(boolean success) {
        // Cleared first so that a later tryCheckOrder does not query the server again for the
        // finished order.
        mIsPaying = false;

        if (success) {
            Toast.makeText(BelbeVo.theActivity, "支付成功", Toast.LENGTH_LONG).show();
            DYIAPMgr.onPaySucc(mPayParam, mListener);
        } else {
            DYIAPMgr.onPayFail(mPayParam, mListener);
        }
        mListener = -1;
        mPayParam = "";

        // The dialog exists only if sdkPay got past JSON parsing.
        if (mPDialog != null) {
            mPDialog.dismiss();
            mPDialog = null;
        }
    }

    public void tryCheckOrder() {
        if (!mIsPaying) return;
        // Only a "SUCCESS" body, in any case, counts as paid. A failed HTTP response also ends the
        // purchase as failed.
        tryConsumeDYB(new DYHttpMgr.DYHttpHandler() {
            @Override
            public void handleMessage(Message msg) {
                boolean success = false;
                if (msg.what == DYHttpMgr.ON_RESP_SUCC) {
                    success = getRespData().equalsIgnoreCase("SUCCESS");
                }
                afterPay(success);
            }
        });
    }

    @Override
    public void query(String params, int scriptHandler)
    {
    }

    @Override
    public void refund(String params, int scriptHandler)
    {
    }

    private void sdkInit()
    {
        // Built in sdkInit, so it binds to the looper of the thread that ran doInit. The only
        // sender shown, sendEmptyMessage(0), leaves arg1 at 0, so its messages take the
        // server-check branch.
        mUnipayhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 0) {
                    tryConsumeDYB(new DYHttpMgr.DYHttpHandler() {
                        @Override
                        public void handleMessage(Message respMsg) {
                            boolean success = false;
                            if (respMsg.what == DYHttpMgr.ON_RESP_SUCC) {
                                success = getRespData().equalsIgnoreCase("SUCCESS");
                            }
                            afterPay(success);
                        }
                    });
                } else {
                    afterPay(false);
                }
            }
        };

        mUnipayStubCallBack = new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {
                if (ret.ret == 0) {
                    // pay states -1 and 0 are confirmed with the server
                    int payState = ret.payState;
                    // Any other pay state fails at once without asking the server.
                    if (payState == -1 || payState == 0) {
                        mUnipayhandler.sendEmptyMessage(0);
                    } else {
                        afterPay(false);
                    }
                } else if (ret.flag == 3100) {
                    // flag 3100: treat the user as logged out
                    DYLoginMgr.onLogoutSucc("", -1);
                    // Only the dialog is closed here. mListener and mIsPaying keep their values,
                    // so the purchase stays pending until afterPay runs, for example through
                    // tryCheckOrder.
                    if (mPDialog != null) {
                        mPDialog.dismiss();
                        mPDialog = null;
                    }
                } else {
                    afterPay(false);
                }
            }
        };
    }

    Handler mUnipayhandler = null;
    PayListener mUnipayStubCallBack = null;

    /**
     * Builds the request from the setParams fields and mOrderId. The handler receives ON_RESP_SUCC
     * or another code, with the body available through getRespData.
     */
    private void tryConsumeDYB(DYHttpMgr.DYHttpHandler handler)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("session_id", sessionId);
        params.put("session_type", sessionType);
        params.put("org_loc", "/mpay/pay_m");
        params.put("openid", userId);
        params.put("openkey", userKey);
        params.put("pay_token", payToken);
        params.put("pf", pf);
        params.put("pfkey", pfKey);
        params.put("order_id",  mOrderId);

        DYHttpMgr.get(S_NOTIFY_URL, params, handler);
    }

    /**
     * Joins entries as key=value pairs separated by "&", without URL encoding, in HashMap
     * iteration order. For example, {a=1, b=2} gives "a=1&b=2" in some order, and an empty map
     * gives "".
     */
    public String mapToString(HashMap<String, String> mapParam)
    {
        StringBuffer strBuff = new StringBuffer();
        Iterator<Map.Entry<String, String>> iter = mapParam.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry<String, String> entry = iter.next();
            strBuff.append(entry.getKey()).append("=").append(entry.getValue()).append("&");

        }
        if(strBuff.length() > 0){
            strBuff.deleteCharAt(strBuff.length() -1); // drop the trailing '&'
        }
        return strBuff.toString();
    }

    ProgressDialog mPDialog = null;
    private void sdkPay()
    {
        Log.i(TAG, mPayParam);
        JSONObject json = null;

        try {
            json = new JSONObject(mPayParam);
        } catch (JSONException e) {
            e.printStackTrace();
            afterPay(false);
            return;
        }

        // The dialog is shown only after the order parses. It is closed by afterPay or in the flag
        // 3100 branch.
        mPDialog = ProgressDialog.show(BelbeVo.theActivity, "", "正在尝试使用DY币支付...",
                true);

        // optString returns "" for missing keys. The name falls back to "BelbeVo" and the
        // description to the name, so {"orderId":"9","price":"6"} gets "BelbeVo" for both.
        mOrderId = json.optString("orderId");
        mProductId = json.optString("id");
        mProductName = json.optString("name");
        if (mProductName.length() <= 0) mProductName = "BelbeVo";
        mProductDesc = json.optString("desc");
        if (mProductDesc.length() <= 0) mProductDesc = mProductName;
        mProductPrice = json.optString("price");

        tryConsumeDYB(new DYHttpMgr.DYHttpHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DYHttpMgr.ON_RESP_SUCC) {
                    String result = getRespData();
                    if (result.equalsIgnoreCase("SUCCESS")) {
                        afterPay(true);
                    } else {
                        // A body other than "SUCCESS", including an empty one, falls through to
                        // recharge. Only an HTTP failure ends the purchase here.
                        tryLaunchPay();
                    }
                } else {
                    afterPay(false);
                }
            }
        });

    }

    private void tryLaunchPay() {
        // Set before recharge so that tryCheckOrder can query the server while the recharge flow
        // is open.
        mIsPaying = true;
        Bitmap iconImg = BitmapFactory.decodeResource(BelbeVo.theActivity.getResources(), R.drawable.icon_pantao);
        ByteArrayOutputStream iconBuf = new ByteArrayOutputStream();
        iconImg.compress(Bitmap.CompressFormat.PNG, 100, iconBuf);
        byte[] iconByteArray =iconBuf.toByteArray();

        // The price is multiplied by 10 and rounded: "6" becomes 60 and "0.99" becomes 10. An
        // empty or non-numeric price throws NumberFormatException here.
        long newPrice = Math.round(Double.valueOf(mProductPrice) * 10.0);
        YSDKApi.recharge(zoneId, String.valueOf(newPrice), false, iconByteArray, "ysdkExt", mUnipayStubCallBack);

    }

    private String mOrderId = "";
    private String mProductId = "";
    private String mProductName = "";
    private String mProductDesc = "";
    private String mProductPrice = "";

    /**
     * Login fields filled in by setParams. They stay empty until it runs with a login result.
     */
    private String userId = "";
    private String userKey = "";
    private String payToken = "";
    private String sessionId = "";
    private String sessionType = "";
    private String zoneId = "";
    private String pf = "";
    private String pfKey = "";
    private String acctType = "";

    public void setParams(String from)
    {
        // When there is no login result, the method returns and every field keeps its previous
        // value.
        JSONObject sdk = DYLoginHandlerOpen.getInstance().getLoginRet();
        if (sdk == null) {
            return;
        }


        this.userId = sdk.optString("open_id");
        // "wx", in any case, uses access_token as the key with the wc_actoken session type. Any
        // other source uses pay_token and kp_actoken, while payToken always comes from pay_token.
        if (from.equalsIgnoreCase("wx")) {
            this.userKey = sdk.optString("access_token");
            this.sessionId = "hy_gameid";
            this.sessionType = "wc_actoken";
        } else {
            this.userKey = sdk.optString("pay_token");
            this.sessionId = "openid";
            this.sessionType = "kp_actoken";
        }

        this.payToken = sdk.optString("pay_token");
        this.zoneId = "1";
        this.pf = sdk.optString("pf");
        this.pfKey = sdk.optString("pf_key");
    }

}
