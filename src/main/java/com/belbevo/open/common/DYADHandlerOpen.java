/*
 * Drives one rewarded-video ad through GDTAdSdk and RewardVideoAD on behalf of DYADMgr. The public
 * entry points init, show and hide store the caller's script handler in mListener and then hand
 * the work to the UI thread through DYThreadHelper, naming the target method as a string. State is
 * shared through three fields: mAdState (free, preloading or loading for show), mIsAdLoaded and
 * mAdShowed. The listener callbacks update these fields and report reward, close or failure back
 * through DYADMgr, and each report resets mListener to -1. After init the ad is preloaded, and
 * after a close a fresh load is queued so that the next show can play the cached ad at once.
 */
package com.belbevo.open.common;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.belbevo.common.DYADMgr;
import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYThreadHelper;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DYADHandlerOpen implements DYADMgr.DYADHandler {

    private static String TAG = "DYADHandlerOpen";
    /**
     * Created lazily on the first getInstance call. Every UI-thread dispatch below targets this
     * one instance.
     */
    private static DYADHandlerOpen mInstance = null;

    public static DYADHandlerOpen getInstance() {
        if (mInstance == null) {
            mInstance = new DYADHandlerOpen();
        }
        return mInstance;
    }

    /**
     * Script handler waiting for a result, or -1 when none is pending. Each report to DYADMgr
     * resets it to -1.
     */
    private int mListener = -1;
    /**
     * Set to true only by onReward. When the ad closes, it decides whether DYADMgr gets a reward
     * report or a plain close.
     */
    private boolean mAdShowed = false;
    private String mAdId = "YOUR_REWARD_VIDEO_POS_ID";
    private RewardVideoAD mRewardVideoAd = null;
    private int mAdState = 0; // 0, free; 1: preloading; 2: loading for show

    private int mIsAdLoaded = 0; // 0, not loaded; 1: loaded;
    private String mAdAwardReason = "";

    @Override
    public void init(String params, int scriptHandler)
    {
        // If a handler is already pending, init only swaps in the new one. No second init is
        // scheduled.
        if (mListener != -1) {
            mListener = scriptHandler;
            return;
        }

        mListener = scriptHandler;

        // The target method is given as the string "doInit", so that string must stay in step with
        // the public method below.
        DYThreadHelper.runOnUIThread(mInstance, "doInit", params);
    }

    private boolean mAdInited = false;
    public void doInit(String params)
    {
        mAdShowed = false;
        mAdInited = true;
        // mLoadingId is 0 while loadAd has a request running and -1 otherwise.
        mLoadingId = -1;
        GDTAdSdk.init(BelbeVo.theActivity, "YOUR_GDT_APP_ID");

        // Success is reported and the listener is freed before the preload starts. If the preload
        // then fails, onError reports through adLoadFailed with mListener already -1.
        DYADMgr.onInitSucc(params, mListener);
        mListener = -1;
        // preloadAd leaves mAdState at 1, so the first onADLoad caches the ad instead of playing
        // it.
        preloadAd();
    }

    @Override
    public void show(String params, int scriptHandler)
    {
        mListener = scriptHandler;
        DYThreadHelper.runOnUIThread(mInstance, "doShow", params);
    }

    public void doShow(String params)
    {
        if (!mAdInited) {
            adLoadFailed("ad not inited - " + params);
            return;
        }
        mAdShowed = false;
        mAdAwardReason = "";
        // A cached ad plays only while it has more than one second left. For example, with an
        // expire timestamp of 50000 it plays only while elapsedRealtime is below 49000.
        if (mRewardVideoAd != null && mIsAdLoaded == 1 && SystemClock.elapsedRealtime() < mRewardVideoAd.getExpireTimestamp() - 1000) {
            mRewardVideoAd.showAD();
            mIsAdLoaded = 0;
        } else if (mAdState == 0) {
            mIsAdLoaded = 0;
            mAdState = 2;
            loadAd();
        }
    }

    @Override
    public void hide(String params) {
        DYThreadHelper.runOnUIThread(mInstance, "doHide", params);
    }

    public void doHide(String params)
    {

    }

    @Override
    public boolean canShow(String params) {
        boolean ret = false;

        if (!mAdInited) {
            ret = false;
        } else if (mIsAdLoaded == 1 || mAdState == 0) {
            ret = true;
        } else {
            loadAd();
        }

        return ret;
    }

    private int mLoadingId = -1; // 0: loading

    private void loadAd()
    {
        mLoadingId = 0;
        // The ad object and its listener are built once and then reused. Later calls only issue
        // loadAD again.
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new RewardVideoAD(BelbeVo.theActivity, mAdId, new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    mLoadingId = -1;
                    // State 2 means a show is waiting, so the ad plays right away and is not
                    // marked as loaded. Any other state keeps it cached for the next show.
                    if (mAdState == 2) {
                        mRewardVideoAd.showAD();
                        mIsAdLoaded = 0;
                    } else {
                        mIsAdLoaded = 1;
                    }
                    mAdState = 0;
                }
                @Override
                public void onVideoCached() {}
                @Override
                public void onADShow() {}
                @Override
                public void onADExpose() {}
                @Override
                public void onReward(Map<String, Object> map) {
                    // Only records the reward here. The report to DYADMgr waits until the ad
                    // closes.
                    adRewarded("success:");
                }
                @Override
                public void onADClick() {}
                @Override
                public void onVideoComplete() {}
                @Override
                public void onADClose() {
                    adClosed();
                }
                @Override
                public void onError(AdError adError) {
                    adLoadFailed("onError:" + adError.getErrorCode() + ":" + adError.getErrorMsg());
                    // Returning to the free state lets a later show or canShow start a new load.
                    mAdState = 0;
                    mLoadingId = -1;
                }
            });
        }
        mRewardVideoAd.loadAD();
    }

    public void doLoadAd(String val)
    {
        loadAd();
    }

    private void adRewarded(final String param)
    {
        mAdShowed = true;
        mAdAwardReason = param;
    }

    private void adClosed()
    {
        // A Handler built without a Looper binds to the looper of the thread running onADClose. It
        // reports after a 500 ms delay.
        new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (mAdShowed) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("reason", mAdAwardReason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If the JSON fails to build, this returns before mListener is cleared and
                        // before the reload is queued.
                        return;
                    }
                    DYADMgr.onReward(ret.toString(), mListener);
                } else {
                    DYADMgr.onClose("", mListener);
                }
                mListener = -1;
                mAdShowed = false;
                // mAdState is 0 at this point, so the reload's onADLoad caches the ad with
                // mIsAdLoaded set to 1.
                DYThreadHelper.runOnUIThread(mInstance, "doLoadAd", "");

            }
        }.sendEmptyMessageDelayed(0, 500);
    }

    private void adLoadFailed(String reason)
    {
        JSONObject ret = new JSONObject();
        try {
            ret.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DYADMgr.onFailed(ret.toString(), mListener);
        // Frees the handler so the next show or init can register a new one.
        mListener = -1;
    }

    private void preloadAd() {
        loadAd();
        // The state is set after loadAd starts the request, and onADLoad reads it to decide
        // between caching and playing.
        mAdState = 1;
    }

    /**
     * Maps 1–7 to 0–6 and 9–14 to 7–12. Every other value, including 8, maps to 0; for example,
     * "10" maps to 8. Input that is not an integer throws NumberFormatException.
     */
    private int getCodeIndex(String id)
    {
        int ret = 0;

        int newId = Integer.valueOf(id);
        if (newId > 0 && newId < 8) {
            ret = newId - 1;
        } else if (newId > 8 && newId < 15) {
            ret = newId - 2;
        }

        return ret;
    }
}
