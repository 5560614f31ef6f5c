package com.bralalor.diag.v;

import android.content.Context;

/**
 * Unlike the view interfaces here, this does not extend IV and takes no IP.
 */
public interface IDialogV {

    /**
     * setContext
     *
     * @param context
     */
    void setContext(Context context);

    /**
     * showDialog
     *
     * @param content
     */
    void showDialog(String content);

    /**
     * showProgressDialog
     *
     * @param content
     */
    void showProgressDialog(String content);

    /**
     * cancelProgressDialog
     */
    void cancelProgressDialog();

}
