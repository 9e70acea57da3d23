/*
 * Handles two script requests: quitting the app and opening a link. Each public entry point sends
 * the work to the UI thread through DYThreadHelper, naming the method as a string, and the dialog
 * or the activity start runs there. tryQuit either quits at once or asks the user with a confirm
 * dialog. Quitting finishes BelbeVo.theActivity and then terminates the process through
 * Cocos2dxHelper. tryGotoLink hands the parsed URI to any activity that handles ACTION_VIEW.
 */
package com.belbevo.open.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYThreadHelper;
import com.tencent.tmgp.hyrjgd.R;

import org.cocos2dx.lib.Cocos2dxHelper;

public class DYCommonHandlerOpen {

    private static DYCommonHandlerOpen mInstance = null;

    public static DYCommonHandlerOpen getInstance() {
        if (mInstance == null) {
            mInstance = new DYCommonHandlerOpen();
        }
        return mInstance;
    }

    private int mListener = -1;

    public void tryQuit(String params, int listener) {
        mListener = listener;
        DYThreadHelper.runOnUIThread(mInstance, "doTryQuit", params);
    }

    public void doTryQuit(String params) {
        // "1" or "true", in any case, quits without asking. Any other value, such as "0", shows
        // the dialog. A null params would throw here.
        if (params.equalsIgnoreCase("1") || params.equalsIgnoreCase("true")) {
            doForceQuit();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(BelbeVo.theActivity);
            builder.setMessage(R.string.quit_tips);

            builder.setPositiveButton(R.string.quit_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doForceQuit();
                }
            });

            // Cancel only closes the dialog, and the app keeps running.
            builder.setNegativeButton(R.string.quit_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }

    private void doForceQuit() {
        // The activity is finished first, then the whole process is terminated.
        BelbeVo.theActivity.finish();
        Cocos2dxHelper.terminateProcess();
    }

    public void tryGotoLink(String params) {
        DYThreadHelper.runOnUIThread(mInstance, "doGotoLink", params);
    }

    public void doGotoLink(String orgParam) {
        // Any parse or launch failure is caught and ignored, so a link that cannot be opened has
        // no visible effect.
        try {
            Uri uri = Uri.parse(orgParam);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            BelbeVo.theActivity.startActivity(intent);
        } catch(android.content.ActivityNotFoundException ex) {

        } catch (Error err) {

        } catch (Exception e) {

        }
    }
}
