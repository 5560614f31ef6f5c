/*
 * Callback pair for a read: a message on success, or an error message on failure.
 */
package com.bralalor.diag.v.vlistener;

public interface OnDataReadListener {
    void readSuccess(String msg);
    void readFail(String errMsg);
}
