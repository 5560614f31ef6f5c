/*
 * Declares receiver registration hooks and finishing the current activity.
 */
package com.bralalor.diag.p;

public interface ILauncherActivityP extends IP {

    void registerReceiver();

    void unregisterReceiver();

    void finishCurActivity();
}
