/*
 * Logging sink with one method per level, each taking a tag and a message and returning an int.
 */
package com.lanvenex.common;

public interface Logger {

	public int debug(String tag, String msg);

	public int error(String tag, String msg);

	public int info(String tag, String msg);

	public int verbose(String tag, String msg);

	public int warn(String tag, String msg);
}
