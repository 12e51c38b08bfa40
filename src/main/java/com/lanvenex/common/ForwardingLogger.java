/*
 * A Logger that passes each call to whatever MyLog.logger holds at call time, and does nothing
 * while that field is null. Every method returns 0, whatever the delegate does.
 */
package com.lanvenex.common;

final class ForwardingLogger implements Logger {

	@Override
	public int debug(String tag, String msg) {
		// The field is read on each call, so a logger installed later through setLogger takes
		// effect at once.
		if (MyLog.logger != null) {
			MyLog.logger.debug(tag, msg);
		}
		return 0;
	}

	@Override
	public int error(String tag, String msg) {
		if (MyLog.logger != null) {
			MyLog.logger.error(tag, msg);
		}
		return 0;
	}

	@Override
	public int info(String tag, String msg) {
		if (MyLog.logger != null) {
			MyLog.logger.info(tag, msg);
		}
		return 0;
	}

	@Override
	public int verbose(String tag, String msg) {
		if (MyLog.logger != null) {
			MyLog.logger.verbose(tag, msg);
		}
		return 0;
	}

	@Override
	public int warn(String tag, String msg) {
		if (MyLog.logger != null) {
			MyLog.logger.warn(tag, msg);
		}
		return 0;
	}
}
