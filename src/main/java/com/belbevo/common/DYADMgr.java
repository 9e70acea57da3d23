/*
 * Static bridge between the game script and the ad handler. Calls to init, canShow, show and hide
 * go to the DYADHandler from DYADHandlerOpen, and the handler reports back through the on*
 * methods. Each of those turns an outcome into a named event for the script listener id. Every
 * forwarding call does nothing when no handler is set.
 */
package com.belbevo.common;

import com.belbevo.open.common.DYADHandlerOpen;

public class DYADMgr {
	
	public static interface DYADHandler {
		public void init(String param, int listener);
		public boolean canShow(String param);
		public void show(String param, int listener);
		public void hide(String param);
	}
	
	private static DYADHandler mADHandler = DYADHandlerOpen.getInstance();
	
	public static void init(String param, int listener) {
		if (mADHandler != null)
			mADHandler.init(param, listener);
	}
	
	public static String canShow(String param) {
		// Returns the strings "TRUE" or "FALSE" for the script side; a missing handler counts as
		// "FALSE".
		return ((mADHandler != null) && (mADHandler.canShow(param))) ? "TRUE" : "FALSE";
	}
	
	public static void show(String param, int listener) {
		if (mADHandler != null)
			mADHandler.show(param, listener);
	}
	
	public static void hide(String param) {
		if (mADHandler != null)
			mADHandler.hide(param);
	}

	public static void onInitSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_SUCC", param, listener);
	}
	
	public static void onInitFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_FAIL", param, listener);
	}
	
	public static void onClose(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_CLOSE", param, listener);
	}
	
	public static void onReward(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_REWARD", param, listener);
	}

	public static void onFailed(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_FAIL", param, listener);
	}
	
}
