/*
 * Stand-in for the cocos2d-x script engine's bridge: no script runs here, so each string handed to
 * the engine is logged under the tag TAG, where runs and tests read what reached the script.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
