/*
 * Static bridge between the game script and the in-app purchase handler: init, pay, query and
 * refund go to the DYIAPHandler from DYIAPHandlerOpen. The handler reports each result through the
 * matching on*Succ or on*Fail method. That method sends a named event such as EVENT_PAY_SUCC
 * through DYCommon.notifyScriptListener to the listener id from the request. Forwarding calls do
 * nothing if no handler is set.
 */
package com.belbevo.common;

import com.belbevo.open.common.DYIAPHandlerOpen;

public class DYIAPMgr {

	public static interface DYIAPHandler {
		public void init(String param, int listener);
		public void pay(String param, int listener);
		public void query(String param, int listener);
		public void refund(String param, int listener);
	}

	/**
	 * Taken once at class load. BelbeVo.onResume also calls
	 * DYIAPHandlerOpen.getInstance().tryCheckOrder() directly, outside this class.
	 */
	private static DYIAPHandler mIapHandler = DYIAPHandlerOpen.getInstance();
	
	public static void init(String param, int listener) {
		if (mIapHandler != null)
			mIapHandler.init(param, listener);
	}
	
	public static void pay(String param, int listener) {
		if (mIapHandler != null)
			mIapHandler.pay(param, listener);
	}
	
	public static void query(String param, int listener) {
		if (mIapHandler != null)
			mIapHandler.query(param, listener);
	}

	public static void refund(String param, int listener) {
		if (mIapHandler != null)
			mIapHandler.refund(param, listener);
	}

	public static void onInitSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_SUCC", param, listener);
	}
	
	public static void onInitFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_FAIL", param, listener);
	}
	
	/**
	 * A listener of -1 drops the event, because notifyScriptListener skips it.
	 */
	public static void onPaySucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_PAY_SUCC", param, listener);
	}
	
	public static void onPayFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_PAY_FAIL", param, listener);
	}
	
	public static void onQuerySucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_QUERY_SUCC", param, listener);
	}
	
	public static void onQueryFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_QUERY_FAIL", param, listener);
	}
	
	public static void onRefundSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_REFUND_SUCC", param, listener);
	}

	public static void onRefundFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_REFUND_FAIL", param, listener);
	}

}
