/*
 * Builds, shows and returns simple CustomAlertDialog prompts. Each helper configures a builder,
 * creates the dialog and calls show() before returning, so callers get a dialog that is already
 * visible and can dismiss or adjust it. All but showConfirmMessageDialog carry the shared tip
 * title. Only the positive button gets the caller's listener; negative buttons get a null
 * listener.
 */
package com.welvidor.natives.ivp.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welvidor.natives.ivp.common.widget.CustomAlertDialog;
import com.welvidor.natives.ivp.sdk.R;

/**
 * 提示、确认对话框工具类
 */
public class DialogUtils {

    /**
     * Fire-and-forget variant: the dialog is not returned, and its OK button is given a null
     * listener.
     */
    public static void showTipDialog(Context context, String msgString) {
        new CustomAlertDialog.Builder(context)
                .setTitle(R.string.imi_const_tip_tip)
                .setMessage(msgString)
                .setPositiveButton(R.string.imi_common_button_ok, null)
                .create().show();
    }

    public static Dialog showConfirmDialog(Context context, int msgResId,
            int okTextResId, DialogInterface.OnClickListener btnLlistener) {
        Dialog dlg = new CustomAlertDialog.Builder(context)
                .setTitle(R.string.imi_const_tip_tip)
                .setMessage(msgResId)
                .setPositiveButton(okTextResId, btnLlistener).create();
        dlg.show();
        return dlg;
    }

    /**
     * Same as showConfirmDialog, but it takes message text instead of a resource id and sets no
     * title.
     */
    public static Dialog showConfirmMessageDialog(Context context, String msgStr,
            int okTextResId, DialogInterface.OnClickListener btnLlistener) {
        Dialog dlg = new CustomAlertDialog.Builder(context)
                .setMessage(msgStr).setPositiveButton(okTextResId, btnLlistener).create();
        dlg.show();
        return dlg;
    }

    public static Dialog showNonCancelableDialog(Context context, int msgResId,
            int okTextResId, DialogInterface.OnClickListener btnLlistener) {
        CustomAlertDialog dlg = new CustomAlertDialog.Builder(context)
                .setTitle(R.string.imi_const_tip_tip)
                .setMessage(msgResId)
                .setPositiveButton(okTextResId, btnLlistener).create();
        dlg.show();
        // Runs after show(). Only cancelling by a touch outside the window is turned off;
        // setCancelable is not called, so other cancel routes keep the dialog's default behaviour.
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    public static Dialog showTitledConfirmDialog(Context context, String message,
            int btnTxtResId, DialogInterface.OnClickListener listener) {
        Dialog dlg = new CustomAlertDialog.Builder(context)
                .setTitle(R.string.imi_const_tip_tip)
                .setMessage(message)
                .setPositiveButton(btnTxtResId, listener)
                .create();
        dlg.show();
        return dlg;
    }

    /**
     * Despite the name, only two buttons are set: the positive one calls btnLlistener, and the
     * negative one, labelled cancelTextResId, has no listener.
     */
    public static Dialog showThreeButtonDialog(Context context, int msgResId,
            int okTextResId, int cancelTextResId,
            DialogInterface.OnClickListener btnLlistener) {
        Dialog dlg = new CustomAlertDialog.Builder(context)
                .setTitle(R.string.imi_const_tip_tip)
                .setMessage(msgResId)
                .setPositiveButton(okTextResId, btnLlistener)
                .setNegativeButton(cancelTextResId, null).create();
        dlg.show();
        return dlg;
    }

    /**
     * String-message counterpart of showThreeButtonDialog, with the same two buttons.
     */
    public static Dialog showThreeButtonMessageDialog(Context context, String msgStr,
            int okTextResId, int cancelTextResId,
            DialogInterface.OnClickListener btnLlistener) {
        Dialog dlg = new CustomAlertDialog.Builder(context)
                .setTitle(R.string.imi_const_tip_tip)
                .setMessage(msgStr)
                .setPositiveButton(okTextResId, btnLlistener)
                .setNegativeButton(cancelTextResId, null).create();
        dlg.show();
        return dlg;
    }
}
