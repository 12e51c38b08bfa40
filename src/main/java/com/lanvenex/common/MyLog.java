/*
 * Static logging facade. Each level method calls log, which prefixes the message with a fixed
 * module name. The message then goes to the installed Logger when one is set, and otherwise to
 * android.util.Log at the matching level. setLogger installs the sink and at once logs an info
 * line through it.
 */
package com.lanvenex.common;

import android.util.Log;

public class MyLog {

	private static Logger defaultLogger = new ForwardingLogger();
	/**
	 * Package-private so ForwardingLogger can read it. Null means output falls back to
	 * android.util.Log.
	 */
	static Logger logger;
	
	public enum LogType  {VERBOSE, DEBUG, INFOR, WARNING, ERROR}
	
	public static Logger getLogger() {
		return logger;
	}
	
	public static void info(String tag, String msg) {
		log(LogType.INFOR, tag, msg);
	}
	
	public static void verbose(String tag, String msg) {
		log(LogType.VERBOSE, tag, msg);
	}
	
	public static void warning(String tag, String msg) {
		log(LogType.WARNING, tag, msg);
	}
	public static void log(LogType type, String tag, String msg) {
		logInternal(type, "projectionsdk", tag, msg);
	}

	private static final void logInternal(MyLog.LogType level, String module, String tag,
			String msg) {
		
		// For example, msg "up" becomes "[projectionsdk]up". The tag is passed on unchanged.
		msg = "[" + module + "]" + msg;

		// The sink is chosen on every call. Values returned by the Logger methods are ignored.
		if (logger != null) {
			switch (level) {
			case ERROR:
				logger.error(tag, msg);
				break;

			case DEBUG:
				logger.debug(tag, msg);
				break;

			case INFOR:
				logger.info(tag, msg);
				break;

			case WARNING:
				logger.warn(tag, msg);
				break;

			case VERBOSE:
				logger.verbose(tag, msg);
				break;

			default:
				break;
			}
		} else {
			switch (level) {
			case ERROR:
				Log.e(tag, msg);
				break;

			case DEBUG:
				Log.d(tag, msg);
				break;

			case INFOR:
				Log.i(tag, msg);
				break;

			case WARNING:
				Log.w(tag, msg);
				break;

			case VERBOSE:
				Log.v(tag, msg);
				break;

			default:
				break;
			}
		}
	}
	
	public static void setLogger(Logger logger) {
		// Passing null sends later output back to android.util.Log, including the info line logged
		// just below.
		MyLog.logger = logger;
		// Print SDK Info
		MyLog.log(LogType.INFOR, "MyLog","SDK_VERSION:4.7.0.1029");
	}
	
	public static void debug(String tag, String msg) {
		MyLog.log(LogType.DEBUG, tag, msg);
	}

	public static void error(String tag, String msg) {
		MyLog.log(LogType.ERROR, tag, msg);
	}

}
