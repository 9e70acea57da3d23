/*
 * Bridges the script's login requests to YSDK for QQ or WeChat. Init and login store the script
 * listener, then queue the public doInit or doLogin on the UI thread by name through
 * DYThreadHelper; doInit, a failed doLogin, OnLoginNotify or tryNotifyWXFail answers through
 * DYLoginMgr and resets the listener to -1, while logout answers with -1 and enter and updateEvent
 * do nothing. One listener field is shared, so a request made before the last is answered takes
 * over its answer. A successful login is kept in mLoginRet and its source is passed to
 * DYIAPHandlerOpen.
 */
package com.belbevo.open.common;

import com.belbevo.common.DYLoginMgr;
import com.belbevo.common.DYThreadHelper;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONException;
import org.json.JSONObject;

public class DYLoginHandlerOpen implements DYLoginMgr.DYLoginHandler, UserListener {

    private static DYLoginHandlerOpen mInstance = null;

    public static DYLoginHandlerOpen getInstance() {
        if (mInstance == null) {
            mInstance = new DYLoginHandlerOpen();
        }
        return mInstance;
    }

    private int mListener = -1;
    private boolean mIsInited = false;
    private boolean mIsWXLogining = false;
    private String mLoginFrom = "";
    private JSONObject mLoginRet = null;

    public boolean isInited() {
        return mIsInited;
    }

    public JSONObject getLoginRet() {
        return mLoginRet;
    }

    @Override
    public void init(String params, int scriptHandler)
    {
        mListener = scriptHandler;
        // Uses mInstance, so getInstance must have run; the doX methods are found by name with one
        // String argument and must stay public with that signature.
        DYThreadHelper.runOnUIThread(mInstance, "doInit", params);
    }

    public void doInit(String params)
    {
        YSDKApi.init();
        YSDKApi.setUserListener(mInstance);
        mIsInited = true;
        DYLoginMgr.onInitSucc(params, mListener);
        mListener = -1;
    }

    @Override
    public void login(String params, int scriptHandler)
    {
        mListener = scriptHandler;
        DYThreadHelper.runOnUIThread(mInstance, "doLogin", params);
    }

    public void doLogin(String params)
    {
        // Without init the login fails at once and YSDK is never asked.
        if (!mIsInited) {
            DYLoginMgr.onLoginFail(params, mListener);
            mListener = -1;
            return;
        }
        // Any value but wx, in any letter case, selects QQ.
        mLoginFrom = params.equalsIgnoreCase("wx") ? "wx" : "qq";
        // This flag lets tryNotifyWXFail fail a WeChat login that never gets a callback.
        mIsWXLogining = mLoginFrom.equals("wx");
        YSDKApi.login(mIsWXLogining ? ePlatform.WX : ePlatform.QQ);
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret)
    {
        // Cleared first, so tryNotifyWXFail cannot answer a login that already got its callback.
        mIsWXLogining = false;
        JSONObject data = new JSONObject();
        try {
            if (ret.ret == 0) {
                data.put("open_id", ret.open_id);
                data.put("access_token", ret.access_token);
                data.put("pay_token", ret.pay_token);
                data.put("pf", ret.pf);
                data.put("pf_key", ret.pf_key);
            } else {
                data.put("flag", ret.flag);
                data.put("msg", ret.msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (ret.ret == 0) {
            mLoginRet = data;
            DYIAPHandlerOpen.getInstance().setParams(mLoginFrom);
            YSDKApi.setAntiAddictGameStart();
            DYLoginMgr.onLoginSucc(data.toString(), mListener);
        } else {
            DYLoginMgr.onLoginFail(data.toString(), mListener);
        }
        mListener = -1;
    }

    /** A WeChat login that brings the game back with no answer has failed. */
    public void tryNotifyWXFail()
    {
        // The flag is cleared before answering, so repeated calls answer at most once.
        if (mIsWXLogining) {
            mIsWXLogining = false;
            DYLoginMgr.onLoginFail("", mListener);
            mListener = -1;
        }
    }

    @Override
    public void enter(String params, int scriptHandler)
    {
    }

    @Override
    public void updateEvent(String params, int scriptHandler)
    {
    }

    @Override
    public void logout(String params, int scriptHandler)
    {
        DYThreadHelper.runOnUIThread(mInstance, "doLogout", params);
    }

    public void doLogout(String params)
    {
        YSDKApi.logout();
        mLoginRet = null;
        DYLoginMgr.onLogoutSucc(params, -1);
    }
}
