// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.common.ui.dialog.EasyAlertDialog (the
// project's customised kit): a plain alert dialog, built by EasyAlertDialogHelper.
package com.netease.nim.uikit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class EasyAlertDialog extends AlertDialog {

    public EasyAlertDialog(Context context) {
        super(context);
    }
}
