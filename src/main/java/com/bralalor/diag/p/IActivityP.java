/*
 * Extends IP with foreground and back-press flags, register and unregister receiver hooks, and
 * setting a key callback for a view number.
 */
package com.bralalor.diag.p;

import com.bralalor.diag.v.IKeyCallBack;

/**
 * 所有活动的接口基类
 */

public interface IActivityP extends IP{

    public boolean isForeground();

    public void registerReceiver();

    public void unregisterReceiver();

    public void setForeground(boolean foreground);

    public void setOnBackPressed(boolean onBackPressed);

    public boolean isOnBackPressed();

    public void setKeyEventCallback(int view_object, IKeyCallBack callBack);
}
