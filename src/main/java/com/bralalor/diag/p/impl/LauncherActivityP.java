/*
 * Registers itself for one local broadcast action for the launcher screen and, when that action
 * arrives, asks the attached launcher view to finish its activity. setContext must run before
 * registerReceiver, and unregisterReceiver removes this same instance.
 */
package com.bralalor.diag.p.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralalor.diag.p.ILauncherActivityP;
import com.bralalor.diag.v.ILauncherActivity;
import com.bralalor.diag.v.IV;

public class LauncherActivityP extends BroadcastReceiver implements ILauncherActivityP {
    private Context mContext;
    private ILauncherActivity iLauncherActivity;

    @Override
    public void setV(IV iv) {
        this.iLauncherActivity = (ILauncherActivity) iv;
    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void init() {

    }

    @Override
    public void registerReceiver() {
        // Uses mContext, so setContext must be called first.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("local.com.velrezo.activity.finish");
        localBroadcastManager.registerReceiver(this, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.unregisterReceiver(this);
    }

    @Override
    public void finishCurActivity() {
        // Does nothing when no launcher view is attached.
        if (iLauncherActivity != null) {
            iLauncherActivity.finishCurActivity();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents without an action are ignored; only the finish action leads to
        // finishCurActivity.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("local.com.velrezo.activity.finish")) {
            finishCurActivity();
        }
    }
}
