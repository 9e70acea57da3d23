/*
 * Stand-in for GDT's rewarded video ad: loadAD answers onADLoad through the main looper, the ad
 * expires EXPIRE_MILLIS after loading (SystemClock.elapsedRealtime), and showAD plays the video
 * through: shown, exposed, complete, rewarded, closed. Each step is logged under the tag "GDT".
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

public class RewardVideoAD {
    public static final long EXPIRE_MILLIS = 30 * 60 * 1000;

    private final String mPosId;
    private final RewardVideoADListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mExpireTimestamp = 0;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        Log.i("GDT", "loadAD " + mPosId);
        // This never fails, unlike GDT, whose load goes over the network and can answer onError.
        mHandler.post(new Runnable() {
            public void run() {
                mExpireTimestamp = SystemClock.elapsedRealtime() + EXPIRE_MILLIS;
                mListener.onADLoad();
                mListener.onVideoCached();
            }
        });
    }

    public long getExpireTimestamp() {
        return mExpireTimestamp;
    }

    public void showAD() {
        Log.i("GDT", "showAD " + mPosId);
        mHandler.post(new Runnable() {
            public void run() {
                mListener.onADShow();
                mListener.onADExpose();
                mListener.onVideoComplete();
                mListener.onReward(new HashMap<String, Object>());
                mListener.onADClose();
            }
        });
    }
}
