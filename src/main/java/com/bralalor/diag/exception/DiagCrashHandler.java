/*
 * Singleton default handler for uncaught exceptions. init stores an activity and the previously
 * installed default handler, then installs this instance. When a crash occurs, the stack trace is
 * logged and a warning dialog is posted to the activity's UI thread. Confirming the dialog starts
 * LoginActivity, finishes the current activity and exits the process.
 */
package com.bralalor.diag.exception;

import android.app.Activity;
import android.content.Intent;

import cn.pedant.SweetAlert.SweetAlertScrollDialog;

import com.velrezo.baselib.utils.ExceptionTools;
import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.R;
import com.bralalor.diag.v.impl.EcuFunctionActivity;
import com.bralalor.diag.v.impl.LoginActivity;

public class DiagCrashHandler implements Thread.UncaughtExceptionHandler{

	private static Logger logger = LogManager.getLogger(DiagCrashHandler.class);

	private Activity mActivity;

	private static DiagCrashHandler INSTANCE = new DiagCrashHandler();

	private DiagCrashHandler() {
	}
	
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	public static DiagCrashHandler getInstance() {
		return INSTANCE;
	}
	/**
	 * Each call replaces the stored activity. A second call would record this instance itself as
	 * the previous handler.
	 */
	public void init(Activity activity) {
		mActivity= activity;
		// 获取系统默认的UncaughtException处理器
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {

		// handleException returns false only for a null throwable. Only then is the saved handler
		// reached, and only if one exists; every other path goes to delayExit.
		if (!handleException(e) && uncaughtExceptionHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			uncaughtExceptionHandler.uncaughtException(t, e);
		} else {
			delayExit();
		}
	}
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}

		logger.info(ExceptionTools.getStackTrace(ex));

		((EcuFunctionActivity)mActivity).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 3: warning dialog type
				SweetAlertScrollDialog sweetAlertScrollDialog = new SweetAlertScrollDialog(mActivity, 3)
						.setTitleText(mActivity.getString(R.string.note))
						.setContentText(mActivity.getString(R.string.note_content))
						.setConfirmText(mActivity.getString(R.string.confirm))
						.setConfirmClickListener(new SweetAlertScrollDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertScrollDialog sDialog) {
								sDialog.dismissWithAnimation();
								Intent intent = new Intent(mActivity, LoginActivity.class);
								mActivity.startActivity(intent);
								mActivity.finish();
								System.exit(0);
							}
						});
				sweetAlertScrollDialog.show();
			}
		});

		// The return value is true whenever the throwable is non-null, without waiting for the
		// dialog to be shown or confirmed.
		return true;
	}

	private void delayExit(){
	}
}
