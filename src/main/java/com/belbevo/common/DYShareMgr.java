/*
 * Static bridge between the game script and the share handler: init, share and feedback go to the
 * DYShareHandler from DYShareHandlerOpen. The handler reports back through the on*Succ and on*Fail
 * methods as named events such as EVENT_SHARE_FAIL for the request's listener id. Forwarding does
 * nothing when no handler is set, and a listener of -1 means no event reaches the script.
 */
package com.belbevo.common;

import com.belbevo.open.common.DYShareHandlerOpen;

public class DYShareMgr {

	public static interface DYShareHandler {
		public void init(String param, int listener);
		public void share(String param, int listener);
		public void feedback(String param, int listener);
	}
	
	/**
	 * Read once at class load and never reassigned in this class, so a null here disables every
	 * forwarding call.
	 */
	private static DYShareHandler mShareHandler = DYShareHandlerOpen.getInstance();
	
	public static void init(String param, int listener) {
		if (mShareHandler != null)
			mShareHandler.init(param, listener);
	}
	
	public static void share(String param, int listener) {
		if (mShareHandler != null)
			mShareHandler.share(param, listener);
	}
	
	public static void feedback(String param, int listener) {
		if (mShareHandler != null)
			mShareHandler.feedback(param, listener);
	}

	public static void onInitSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_SUCC", param, listener);
	}
	
	public static void onInitFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_FAIL", param, listener);
	}
	
	public static void onShareSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_SHARE_SUCC", param, listener);
	}
	
	public static void onShareFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_SHARE_FAIL", param, listener);
	}
	
	public static void onFeedbackSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_FEEDBACK_SUCC", param, listener);
	}

	public static void onFeedbackFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_FEEDBACK_FAIL", param, listener);
	}
}
