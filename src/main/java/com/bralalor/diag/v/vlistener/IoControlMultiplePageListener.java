/*
 * Extends the page-switch callback with a button-click callback that carries the button id.
 */
package com.bralalor.diag.v.vlistener;

public interface IoControlMultiplePageListener extends MultiplePageListener{
    void onBtnClick(int btnId);
}
