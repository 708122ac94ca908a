// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper
// (the project's customised kit).
package com.netease.nim.uikit.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

public class EasyAlertDialogHelper {

    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    /**
     * A dialog with one button (ok); call show().
     */
    public static EasyAlertDialog createOkDiolag(Context context, CharSequence title, CharSequence message,
                                                 CharSequence okStr, boolean cancelable, OnDialogActionListener listener) {
        EasyAlertDialog dialog = create(context, title, message, cancelable);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, okStr, (d, which) -> listener.doOkAction());
        return dialog;
    }

    /**
     * A dialog with ok and cancel buttons; call show().
     */
    public static EasyAlertDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message,
                                                       CharSequence okStr, CharSequence cancelStr, boolean cancelable,
                                                       OnDialogActionListener listener) {
        EasyAlertDialog dialog = create(context, title, message, cancelable);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, okStr, (d, which) -> listener.doOkAction());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelStr, (d, which) -> listener.doCancelAction());
        return dialog;
    }

    private static EasyAlertDialog create(Context context, CharSequence title, CharSequence message, boolean cancelable) {
        EasyAlertDialog dialog = new EasyAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
