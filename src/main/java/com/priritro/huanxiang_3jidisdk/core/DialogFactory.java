/*
 * Builds an indeterminate ProgressDialog with the given message and cancel flag and returns it
 * without showing it, so the caller must call show() and later dismiss it.
 */
package com.priritro.huanxiang_3jidisdk.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogFactory {

    public static Dialog createProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }


}
