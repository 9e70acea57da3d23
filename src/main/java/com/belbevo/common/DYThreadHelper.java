package com.belbevo.common;

/**
 * Calls a public method taking one String, found by name, on the UI thread or on the engine's GL
 * thread.
 */
public class DYThreadHelper {
	public static void runOnUIThread(final Object target, final String method, final String param) {
		BelbeVo.theActivity.runOnUiThread(new Runnable() {
			public void run() {
				invoke(target.getClass(), target, method, param);
			}
		});
	}

	public static void runStaticFunctionOnGLThread(final Class<?> cls, final String method, final String param) {
		BelbeVo.theActivity.runOnGLThread(new Runnable() {
			public void run() {
				// A null target means only a static method can be called.
				invoke(cls, null, method, param);
			}
		});
	}

	/**
	 * The method must be public and take exactly one String. A lookup failure, or an exception
	 * thrown by the method, is rethrown as a RuntimeException named cls.method on the thread that
	 * runs it.
	 */
	private static void invoke(Class<?> cls, Object target, String method, String param) {
		try {
			cls.getMethod(method, String.class).invoke(target, param);
		} catch (Exception e) {
			throw new RuntimeException(cls.getName() + "." + method, e);
		}
	}
}
