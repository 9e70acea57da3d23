/*
 * Hosts the game in an activity that publishes itself through the static theActivity for the
 * static helper classes. On creation it adds a layout with two loading overlays, which a Handler
 * hides one after the other. Each lifecycle callback calls the superclass first and then its
 * onCustom step. Resume lets the login and purchase handlers retry open work, and destroy ends the
 * YSDK anti-addiction session.
 */
package com.belbevo.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.belbevo.open.common.DYIAPHandlerOpen;
import com.belbevo.open.common.DYLoginHandlerOpen;
import com.tencent.tmgp.hyrjgd.R;
import com.tencent.ysdk.api.YSDKApi;

import org.cocos2dx.javascript.AppActivity;

public class BelbeVo extends AppActivity {
	/**
	 * Set in initEnv before any other custom setup, so the static helpers that read it work only
	 * after onCreate; onDestroy does not reset it.
	 */
	public static BelbeVo theActivity = null;
	public static SharedPreferences thePrefs = null;

	private View mViewRoot = null;
	private View mViewLoading1 = null;
	private View mViewLoading2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initEnv();

		onCustomCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onCustomResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		onCustomPause();
	}

	protected void onDestroy() {
		super.onDestroy();

		onCustomDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//QQ再特别处理一下
		if (DYLoginHandlerOpen.getInstance().isInited()) {
			YSDKApi.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	protected void onRestart() {
		super.onRestart();
	}
	
	private void initEnv() {
		theActivity = this;
	}
	
	// 退界面
	public void doHideLoading1() {
		if (mViewLoading1 != null) {
			mViewLoading1.setVisibility(View.INVISIBLE);
		}
	}
	
	public void doHideLoading2() {
		if (mViewLoading2 != null) {
			mViewLoading2.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Hides both overlays at once. The param is unused and exists only because
	 * DYCommon.hideLoading calls this by name with an empty string. It relies on onCustomLayout
	 * having found both views.
	 */
	public void doHideLoading(String param) {
		mViewLoading1.setVisibility(View.INVISIBLE);
		mViewLoading2.setVisibility(View.INVISIBLE);
	}

	private void onCustomLayout() {
		// 布局
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dy_main, null);
		mFrameLayout.addView(v);
		
		mViewRoot = v;
		mViewLoading1 = mViewRoot.findViewById(R.id.rl_loading1);
		mViewLoading2 = mViewRoot.findViewById(R.id.rl_loading2);
		
		// 延时关闭
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					doHideLoading1();
					sendEmptyMessageDelayed(1, MAX_LOADING_TICK2);
					break;
				case 1:
					doHideLoading2();
					break;
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, MAX_LOADING_TICK1);
	}

	private void onCustomCreate() {
		thePrefs = PreferenceManager.getDefaultSharedPreferences(this);

		onCustomLayout();
		YSDKApi.setSensitivePermissionSwitchStatus(true);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		YSDKApi.setSensitivePermissionSwitchStatus(true);
	}

	private void onCustomResume() {
		DYLoginHandlerOpen.getInstance().tryNotifyWXFail();

		DYIAPHandlerOpen.getInstance().tryCheckOrder();
	}

	private void onCustomPause() {
	}

	private void onCustomDestroy() {
		YSDKApi.setAntiAddictGameEnd();
	}
	
	// 参数设置
	public static int MAX_LOADING_TICK1 = (int) (2.5 * 1000);
	public static int MAX_LOADING_TICK2 = 5 * 1000;
	
}
