/*
 * Entry points for push calls from the script side; every method has an empty body, so each call
 * returns at once without effect.
 */
package com.belbevo.common;

public class DYPushMgr {
	
	public static void init(String param, int listener) {
		
	}
	
	public static void regScriptListener(int listener) {
		
	}
	
	public static void unregScriptListener() {
		
	}
	
	public static void enable(String param) {
		
	}
	
	public static void setTags(String param) {
		
	}
	
	public static void delTags(String param) {
		
	}
}
