/*
 * View contract adding one parameterless finishCurActivity call to IV.
 */
package com.bralalor.diag.v;

public interface ILauncherActivity extends IV {

    /**
     * finishCurActivity
     */
    void finishCurActivity();

}
