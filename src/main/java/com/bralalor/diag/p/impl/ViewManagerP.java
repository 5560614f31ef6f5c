/*
 * Opens screens. showView brings MainActivity forward with a page number when its presenter is
 * missing or not in the foreground, and showActivity starts a named activity in the app's package.
 * init registers this object for the "local.com.velrezo.start.module" local broadcast, whose
 * handler does nothing. setContext must come before init and before either show method, because
 * each of them uses mContext.
 */
package com.bralalor.diag.p.impl;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.p.IActivityP;
import com.bralalor.diag.p.IViewManagerP;
import com.bralalor.diag.v.IV;

/**
 * 视图管理：显示MainActivity中的页面或指定的Activity
 */
public class ViewManagerP extends BroadcastReceiver implements IViewManagerP {
    private static Logger logger = LogManager.getLogger(ViewManagerP.class);

    /**
     * 上下文
     */
    Context mContext = null;

    /**
     * 设置上下文
     */
    @Override
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 获取上下文
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        IntentFilter filter = new IntentFilter();
        filter.addAction("local.com.velrezo.start.module");
        localBroadcastManager.registerReceiver(this, filter);
    }

    /**
     * 改变视图
     */
    @Override
    public void showView(int pageNo) {
        // When MainActivity's presenter reports it is in the foreground, no intent is sent and
        // pageNo is only logged.
        IActivityP iActivityP = (IActivityP) PFactory.getInstance().getPresenter(MainActivityP.class.getName(), false);
        //如果不是前台
        if(iActivityP == null || !iActivityP.isForeground()) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.bralalor.diag", "com.bralalor.diag.v.impl.MainActivity"));
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context.
            // SINGLE_TOP routes the intent to an existing top instance instead of creating a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The target page travels as the "PAGE_NO" extra.
            intent.putExtra("PAGE_NO", pageNo);
            mContext.startActivity(intent);
        }
        if(logger.isTraceEnabled()) {
            logger.trace("show view -> pageNo:" + pageNo);
        }
    }

    @Override
    public void showActivity(String activityClazzName) {
        Intent intent = new Intent();
        // Expects a fully qualified class name inside the com.bralalor.diag package.
        intent.setComponent(new ComponentName("com.bralalor.diag", activityClazzName));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike showView, this starts the activity every time, with no foreground check and no
        // extras.
        mContext.startActivity(intent);
    }

    /**
     * 广播接收器
     * @param context The Context in which the receiver is running.
     * @param intent  The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    @Override
    public void setV(IV v) {
        //没用
    }
}
