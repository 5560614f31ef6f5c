/*
 * Singleton that shows SweetAlert warning and progress dialogs on the Activity passed to
 * setContext. Each method does nothing until a context is set, casts that context to Activity, and
 * posts its work with runOnUiThread. One progress dialog is held in a field and shared by all
 * callers; both show methods cancel it first, so at most one is tracked at a time. Because
 * runOnUiThread runs at once when already on the UI thread, the nested cancel inside each runnable
 * finishes before a new progress dialog is assigned.
 */
package com.bralalor.diag.v.common;

import android.app.Activity;
import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.v.IDialogV;

public class DialogV implements IDialogV {
    private static Logger logger = LogManager.getLogger(DialogV.class);
    /**
     * Created eagerly; with the private constructor below, get() is the only way to obtain it.
     */
    private static IDialogV iDialogV = new DialogV();
    /**
     * One context for all callers; the last setContext call decides which Activity shows the
     * dialogs.
     */
    private Context context;
    private SweetAlertDialog progressDialog;

    private DialogV() {

    }

    public static IDialogV get() {
        return iDialogV;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void showDialog(final String note) {
        if (context == null)
            return;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses any open progress dialog so it does not stay on screen behind the
                // warning.
                cancelProgressDialog();
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.note))
                        .setContentText(note)
                        .setConfirmText(context.getString(R.string.confirm)).show();
            }
        });
    }

    @Override
    public void showProgressDialog(final String note) {
        if (context == null)
            return;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelProgressDialog();
                progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                // The bar color comes from the theme_color1 resource.
                progressDialog.getProgressHelper().setBarColor(context.getResources().getColor(R.color.theme_color1));
                progressDialog.setTitleText(note);
                // The back key can close the dialog, but a touch outside it cannot.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    @Override
    public void cancelProgressDialog() {
        if (context == null)
            return;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated cancels harmless, and clearing the field lets a
                // later show start fresh.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }
}
