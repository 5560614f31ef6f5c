/*
 * Single-method callback interface; onKeyBack takes no arguments and returns nothing.
 */
package com.bralalor.diag.v;

public interface IKeyCallBack {

    void onKeyBack();
}
