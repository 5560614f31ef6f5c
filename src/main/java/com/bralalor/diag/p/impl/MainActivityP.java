/*
 * Presenter for the main activity that holds foreground and back-pressed flags for callers and
 * routes back-key handling through the ActivityM model. init must run before onKeyBack or
 * setKeyEventCallback, because both dereference the model that init fetches.
 */
package com.bralalor.diag.p.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.m.IActivityM;
import com.bralalor.diag.m.impl.ActivityM;
import com.bralalor.diag.m.impl.MFactory;
import com.bralalor.diag.p.IActivityP;
import com.bralalor.diag.v.IKeyCallBack;
import com.bralalor.diag.v.IV;

public class MainActivityP extends BroadcastReceiver implements IActivityP, IKeyCallBack {
    private static Logger logger = LogManager.getLogger(MainActivityP.class);
    private Context mContext = null;

    private IActivityM activityM;

    /**
     * Plain flags that callers write and read; nothing in this class acts on them.
     */
    private boolean bForgeground = false;
    private boolean onBackPressed = false;

    @Override
    public void setForeground(boolean foreground) {
        bForgeground = foreground;
    }

    @Override
    public boolean isForeground() {
        return bForgeground;
    }


    @Override
    public boolean isOnBackPressed() {
        return onBackPressed;
    }

    @Override
    public void setOnBackPressed(boolean onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    @Override
    public void onKeyBack() {
        // The model decides which registered callback is current; this presenter only forwards the
        // back event to it and logs when none is set.
        IKeyCallBack keyCallBack = activityM.getCurrentKeyCallBack();
        if (keyCallBack != null) {
            keyCallBack.onKeyBack();
        } else {
            logger.debug("Upkey Callback = null");
        }

    }

    @Override
    public void setKeyEventCallback(int keyCode, IKeyCallBack keyCallback) {
        // Registration is kept in the model, so the callback that onKeyBack picks comes from
        // there, not from this presenter.
        activityM.setKeyEventCallback(keyCode, keyCallback);
    }

    @Override
    public void setV(IV v) {

    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void init() {

        // Requests the model by its class name with the create flag set, then runs receiver
        // registration.
        activityM = (IActivityM) MFactory.getInstance().getModel(ActivityM.class.getName(), true);
        registerReceiver();

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
    }

    @Override
    public void registerReceiver() {

    }

    @Override
    public void unregisterReceiver() {

    }
}
