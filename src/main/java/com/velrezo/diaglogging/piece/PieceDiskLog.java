/*
 * Adapts the project's Logger interface onto the static com.orhanobut.logger.Logger. Each write
 * method drops a null message and otherwise logs with the stored tag at a mapped library level.
 * The constructor resets the library's global adapter list to a single PieceDiskLogAdapter, so
 * creating any instance changes output for every user of that static logger. The is*Enabled
 * methods return fixed or field values and do not gate the writes; gating is left to callers, as
 * ICANVciCommWrapper does with isTraceEnabled.
 */
package com.velrezo.diaglogging.piece;

import com.velrezo.diaglogging.Level;
import com.velrezo.diaglogging.Logger;
import com.orhanobut.logger.piece.PieceDiskLogAdapter;

public class PieceDiskLog implements Logger {

	/**
	 * Trace starts off and info on, and nothing in this class changes either flag afterwards.
	 */
	private boolean isInfoEnabled = true;
	private boolean isTraceEnabled = false;
	private String tag = "";

	public PieceDiskLog(String logTag) {
		tag = logTag;
		// Clearing first means repeated construction leaves one adapter instead of adding another
		// each time.
		com.orhanobut.logger.Logger.clearLogAdapters();
		com.orhanobut.logger.Logger.addLogAdapter(new PieceDiskLogAdapter());

		com.orhanobut.logger.Logger.t(logTag);
	}

	@Override
	public void trace(String message) {
		if (message == null) return;
		// trace writes at DEBUG, the same level debug uses.
		com.orhanobut.logger.Logger.log(com.orhanobut.logger.Logger.DEBUG,
				tag, message, null);
	}

	@Override
	public void debug(String message) {
		if (message == null) return;
		com.orhanobut.logger.Logger.log(com.orhanobut.logger.Logger.DEBUG,
				tag, message, null);
	}

	@Override
	public void info(String message) {
		if (message == null) return;
		com.orhanobut.logger.Logger.log(com.orhanobut.logger.Logger.INFO, tag,
				message, null);
	}

	@Override
	public void warn(String message) {
		if (message == null) return;
		com.orhanobut.logger.Logger.log(com.orhanobut.logger.Logger.WARN, tag,
				message, null);
	}

	@Override
	public void error(String message) {
		if (message == null) return;
		com.orhanobut.logger.Logger.log(com.orhanobut.logger.Logger.ERROR,
				tag, message, null);
	}

	@Override
	public void fatal(String message) {
		if (message == null) return;
		// fatal maps to ASSERT, the highest Android log priority.
		com.orhanobut.logger.Logger.log(com.orhanobut.logger.Logger.ASSERT,
				tag, message, null);
	}

	@Override
	public void log(Level loggingLevel, String message) {
		if (message == null) return;
		com.orhanobut.logger.Logger.i(message);
	}

	@Override
	public boolean isTraceEnabled() {
		return isTraceEnabled;
	}

	@Override
	public boolean isDebugEnabled() {
		return isTraceEnabled;
	}

	@Override
	public boolean isInfoEnabled() {
		return isInfoEnabled;
	}

	@Override
	public boolean isErrorEnabled() {
		return false;
	}

	@Override
	public boolean isFatalEneabled() {
		return false;
	}

	@Override
	public boolean isWarnEnabled() {
		return false;
	}

}
