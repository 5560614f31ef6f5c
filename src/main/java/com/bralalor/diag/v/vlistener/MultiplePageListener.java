/*
 * Callback a page receives to switch pages, given the number of the page it came from.
 */
package com.bralalor.diag.v.vlistener;

public interface MultiplePageListener {
    void switchPage(int comeFromPageNo);
}
