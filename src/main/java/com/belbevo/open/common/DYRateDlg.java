/*
 * Shows a two-button rating dialog over the game and answers the script listener with
 * EVENT_RATE_SUCC or EVENT_RATE_FAIL according to the button pressed.
 */
package com.belbevo.open.common;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belbevo.common.BelbeVo;
import com.belbevo.common.DYCommon;
import com.tencent.tmgp.hyrjgd.R;

public class DYRateDlg {

    public static void showRate(final int listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BelbeVo.theActivity);
        builder.setMessage(R.string.rate_tips);

        builder.setPositiveButton(R.string.rate_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the store page for this app's own package, and success is answered at once
                // without knowing whether a rating was given.
                DYCommon.toMarket("market://details?id=" + BelbeVo.theActivity.getPackageName());
                DYCommon.notifyScriptListener("EVENT_RATE_SUCC", "", listener);
            }
        });

        builder.setNegativeButton(R.string.rate_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DYCommon.notifyScriptListener("EVENT_RATE_FAIL", "", listener);
            }
        });

        builder.create().show();
    }
}
