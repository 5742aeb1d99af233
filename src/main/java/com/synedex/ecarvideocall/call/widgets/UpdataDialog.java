package com.synedex.ecarvideocall.call.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one waiting dialog of the SDK: whoever shows it, any caller may dismiss it.
 */
public class UpdataDialog {

    private static final UpdataDialog sInstance = new UpdataDialog();
    private ProgressDialog dialog;

    public static UpdataDialog newInstance() {
        return sInstance;
    }

    public void show(Context context) {
        dismiss();
        dialog = ProgressDialog.show(context, null, "请稍候…", true, false);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
