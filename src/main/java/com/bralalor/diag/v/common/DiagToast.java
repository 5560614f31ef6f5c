/*
 * Static helpers that show a short Toasty toast styled as success, warning or error, each called
 * with the icon turned off.
 */
package com.bralalor.diag.v.common;

import android.content.Context;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class DiagToast {

    public static void showSuccess(Context context, String msg) {
        Toasty.success(context, msg, Toast.LENGTH_SHORT, false).show();
    }

    public static void showWarning(Context context, String msg) {
        Toasty.warning(context, msg, Toast.LENGTH_SHORT, false).show();
    }

    public static void showError(Context context, String msg) {
        Toasty.error(context, msg, Toast.LENGTH_SHORT, false).show();
    }

}
