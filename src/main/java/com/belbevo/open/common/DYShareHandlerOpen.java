/*
 * Handles the script's share and feedback requests. Each request saves the listener and runs its
 * public doX method on the UI thread by name through DYThreadHelper; that method answers through
 * DYShareMgr and resets the listener to -1. Init does nothing but answer success.
 */
package com.belbevo.open.common;

import android.content.Intent;

import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYShareMgr;
import com.belbevo.common.DYThreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DYShareHandlerOpen implements DYShareMgr.DYShareHandler {

    private static DYShareHandlerOpen mInstance = null;

    public static DYShareHandlerOpen getInstance() {
        if (mInstance == null) {
            mInstance = new DYShareHandlerOpen();
        }
        return mInstance;
    }

    private int mListener = -1;

    @Override
    public void init(String params, int scriptHandler)
    {
        mListener = scriptHandler;
        DYThreadHelper.runOnUIThread(mInstance, "doInit", params);
    }

    public void doInit(String params)
    {
        DYShareMgr.onInitSucc(params, mListener);
        mListener = -1;
    }

    @Override
    public void share(String params, int scriptHandler)
    {
        mListener = scriptHandler;
        DYThreadHelper.runOnUIThread(mInstance, "doShare", params);
    }

    public void doShare(String params)
    {
        JSONObject json = null;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            DYShareMgr.onShareFail(params, mListener);
            mListener = -1;
            return;
        }

        String title = json.optString("title");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Missing keys read as "", so with none given the shared text is a single space.
        intent.putExtra(Intent.EXTRA_TEXT, json.optString("desc") + " " + json.optString("url"));
        BelbeVo.theActivity.startActivity(Intent.createChooser(intent, title));

        // Success is reported once the chooser is started, not when any share completes.
        DYShareMgr.onShareSucc(params, mListener);
        mListener = -1;
    }

    @Override
    public void feedback(String params, int scriptHandler)
    {
        mListener = scriptHandler;
        DYThreadHelper.runOnUIThread(mInstance, "doFeedback", params);
    }

    public void doFeedback(String params)
    {
        // An empty string fails; anything else is opened as a link.
        if (params.length() <= 0) {
            DYShareMgr.onFeedbackFail(params, mListener);
        } else {
            DYCommonHandlerOpen.getInstance().doGotoLink(params);
            DYShareMgr.onFeedbackSucc(params, mListener);
        }
        mListener = -1;
    }
}
