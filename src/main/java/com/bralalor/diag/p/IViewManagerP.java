/*
 * Declares showing a view by integer id, or another activity by class name.
 */
package com.bralalor.diag.p;

public interface IViewManagerP extends IP {
    public void showView(int viewId);

    public void showActivity(String anotherActivityClassName);
}
