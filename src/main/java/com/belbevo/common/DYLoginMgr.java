/*
 * Static bridge between the game script and the login handler: init, login, enter, updateEvent and
 * logout go to the DYLoginHandler from DYLoginHandlerOpen. Results come back through the on*
 * methods as named script events. Logout results are the exception: they go to the listener saved
 * by regLogout, not to the one passed with the result, so regLogout must run before a logout whose
 * outcome the script needs.
 */
package com.belbevo.common;

import com.belbevo.open.common.DYLoginHandlerOpen;

public class DYLoginMgr {

	public static interface DYLoginHandler {
		public void init(String param, int listener);
		public void login(String param, int listener);
		public void enter(String param, int listener);
		public void updateEvent(String param, int listener);
		public void logout(String param, int listener);
	}
	
	private static DYLoginHandler mLoginHandler = DYLoginHandlerOpen.getInstance();
	
	public static void init(String param, int listener) {
		if (mLoginHandler != null) {
			mLoginHandler.init(param, listener);
		}
	}
	
	public static void login(String param, int listener) {
		if (mLoginHandler != null) {
			mLoginHandler.login(param, listener);
		}
	}
	
	public static void enter(String param, int listener) {
		if (mLoginHandler != null) {
			mLoginHandler.enter(param, listener);
		}
	}
	
	public static void updateEvent(String param, int listener) {
		if (mLoginHandler != null) {
			mLoginHandler.updateEvent(param, listener);
		}
	}

	/**
	 * Only stores the id, ignoring param; a later call replaces the earlier listener.
	 */
	public static void regLogout(String param, int listener) {
		mLogoutListener = listener;
	}
	
	public static void logout(String param, int listener) {
		if (mLoginHandler != null) {
			mLoginHandler.logout(param, listener);
		}
	}
	
	public static void onInitSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_SUCC", param, listener);
	}
	
	public static void onInitFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_INIT_FAIL", param, listener);
	}
	
	public static void onLoginSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_LOGIN_SUCC", param, listener);
	}
	
	public static void onLoginFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_LOGIN_FAIL", param, listener);
	}
	
	/**
	 * The listener argument is ignored in favour of mLogoutListener. Until regLogout runs, its
	 * value is -1, so the event is dropped.
	 */
	public static void onLogoutSucc(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_LOGOUT_SUCC", param, mLogoutListener);
	}
	
	public static void onLogoutFail(String param, int listener) {
		DYCommon.notifyScriptListener("EVENT_LOGOUT_FAIL", param, mLogoutListener);
	}
	
	private static int mLogoutListener = -1;
}
