/*
 * Static helpers shared by the reporting code: closing cursors and streams, comparing local days,
 * gzip-plus-RC4 encoding of strings, per-app traffic counters, building the report URL and small
 * edits to payload strings. Traffic reading starts at getMobileTotalFlow or getWlanTotalFlow.
 * These resolve the app UID and read kernel counter files through readFlowFromStats. For mobile
 * data they fall back to readFlowFromUidStat when the stats file is absent. Failures on that path
 * are logged through OdkLog and reported to ExceptionReportManager with code 8001, and the caller
 * gets 0 instead of an exception.
 */
package com.tencent.odk.client.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.odk.StatConfig;
import com.tencent.odk.device.CommonParams;
import com.tencent.odk.exception.ExceptionReportManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.TimeZone;

/**
 * 通用工具类
 */
public class CommonUtils {

	/**
	 * appendRst inserts these characters in place of the input's last character, ahead of the
	 * digits of rst.
	 */
	private static final char[] SUFFIX_CHARS = ",\"rst\":".toCharArray();
	private static Method cachedMethod = null; // 缓存的Method对象

	/**
	 * 判断Cursor中是否存在数据
	 * 
	 * @param c
	 * @return true存在false不存在
	 */
	public static boolean moveToFirstIfPresent(Cursor c) {
		// Returns false for a null or empty cursor; a true result also leaves the cursor on its
		// first row.
		if (c != null && c.moveToFirst()) {
			return true;
		}
		return false;
	}

	/**
	 * 关闭IO，保证外部关闭过程不用try
	 * 
	 * @param io
	 *            io
	 */
	public static void closeQuietly(Closeable io) {
		// Only IOException is swallowed; a RuntimeException from close still reaches the caller.
		try {
			if (io != null) {
				io.close();
			}
		} catch (IOException e) {
			OdkLog.warn("close io exception");
		}
	}

	/**
	 * 关闭游标，保证外部关闭过程不用try
	 * 
	 * @param cursor
	 *            cursor
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 判断指定时间日期是否与now在本地时区是同一天
	 * 
	 * @param time
	 *            date.getTime()
	 */
	public static boolean isSameDay(long time) {
		final long realTime = System.currentTimeMillis();
		final long oneDay = 1000 * 60 * 60 * 24;
		final long deltaTime = realTime - time;
		// Timestamps 24 hours or more apart can never share a local day, so they are rejected
		// before any time-zone arithmetic; closer pairs are compared by day index.
		if (deltaTime >= oneDay || deltaTime <= -oneDay) {
			return false;
		} else {
			final long nowDayIndex = getDayIndex(realTime);
			final long checkDayIndex = getDayIndex(time);
			return (nowDayIndex == checkDayIndex);
		}
	}

	/**
	 * Counts whole days since the epoch in the default time zone by adding that zone's offset at
	 * that instant, daylight saving included. Example at UTC+8: time 57600000 (16:00 UTC) plus
	 * 28800000 gives 86400000, day 1, while time 0 gives day 0.
	 */
	public static long getDayIndex(long time) {
		final int offset = TimeZone.getDefault().getOffset(time);
		final long totalDays = (time + offset) / (24 * 3600 * 1000);
		return totalDays;
	}

	/**
	 * 对字符串进行 gzip + rc4 编码
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] encrypt(String str) {
		// getBytes uses the platform default charset; the bytes are gzip-compressed first, then
		// the compressed output is RC4-transformed with the primary key.
		final byte[] data = str.getBytes();

		return Rc4Codec.rc4EncryptPrimary(GzipUtil.compress(data));
	}

	/**
	 * 对字符串进行 gzip + rc4 编码（使用第二个密钥）
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] decrypt(String str) {
		// Compresses, then applies RC4 with the secondary key, in the same order as encrypt; the
		// result is the encoded form of str.
		final byte[] data = str.getBytes();

		return Rc4Codec.rc4EncryptSecondary(GzipUtil.compress(data));
	}

	/**
	 * 获取应用在移动网络上的总流量
	 * 
	 * @return byte数
	 */
	public static long getMobileTotalFlow(Context context) {

		final long flow = 0;
		try {
			// 获取应用程序UID
			final int appUid = getAppUid(context);

			// A UID of -1 means PackageManager returned no ApplicationInfo; a package-not-found
			// error instead throws and is handled by the catch below.
			if (appUid == -1) {
				// 获取应用程序UID失败
				OdkLog.warn("no uid");
				return 0;
			}

			OdkLog.debug("getCurrentMobileTotalFlow uid : " + appUid);
			// Above API 19 the stats file is tried first. readFlowFromStats returns -1 only when
			// that file is missing or unreadable, and only then are the uid_stat files read. Only
			// the first row containing rmnet_data and the UID is used.
			if (Build.VERSION.SDK_INT > 19) {
				final long result = readFlowFromStats(context, "rmnet_data",
						appUid);
				if (result == -1) {
					// 返回-1时改用uid_stat方式获取
					return readFlowFromUidStat(context, appUid);
				}
				return result;
			} else {
				return readFlowFromUidStat(context, appUid);
			}
		} catch (Exception e) {
			// Any failure, including NameNotFoundException from getAppUid, is logged, reported
			// with code 8001 and turned into a result of 0.
			OdkLog.warnWithThrowable("getCurrentTotalFlow", e);
			ExceptionReportManager.getInstance(context).reportException(e,
					8001,
					"getCurrentTotalFlow error : " + e.toString());
		}
		return flow;
	}

	/**
	 * 获取应用在WLAN上的总流量
	 * 
	 * @return byte数
	 */
	public static long getWlanTotalFlow(Context context) {

		final long flow = 0;
		try {
			// 获取应用程序UID
			final int appUid = getAppUid(context);

			if (appUid == -1) {
				// 获取应用程序UID失败
				OdkLog.warn("no uid");
				return 0;
			}

			OdkLog.debug("getCurrentTotalFlow uid : " + appUid);
			// WLAN traffic is read only above API 19; older versions fall through and return 0.
			// Math.max turns the -1 missing-file result into 0, and this method has no uid_stat
			// fallback.
			if (Build.VERSION.SDK_INT > 19) {
				return Math.max(0L, readFlowFromStats(context, "wlan0", appUid));
			}
		} catch (Exception e) {
			OdkLog.warnWithThrowable("getCurrentTotalFlow", e);
			ExceptionReportManager.getInstance(context).reportException(e,
					8001,
					"getCurrentTotalFlow error : " + e.toString());
		}
		return flow;
	}

	/**
	 * 获取应用程序UID
	 * 
	 * @return uid
	 * @throws PackageManager.NameNotFoundException
	 */
	private static int getAppUid(Context context)
			throws PackageManager.NameNotFoundException {
		// GET_ACTIVITIES is passed as the flags, but only uid is read from the result.
		final PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		int uid = -1;
		ai = pm.getApplicationInfo(context.getPackageName(),
				PackageManager.GET_ACTIVITIES);
		if (ai != null) {
			uid = ai.uid;
		}
		return uid;

	}

	/**
	 * 把字节数转换为MB
	 * 
	 * @param bytes
	 * @return bytes的MB
	 */
	public static long bytesToMegabytes(long bytes) {
		// Uses decimal megabytes and integer division, so 2,500,000 bytes gives 2 and anything
		// under 1,000,000 gives 0.
		return bytes / 1000 / 1000;
	}

	/**
	 * 生成上报url
	 *
	 * @param reportType
	 */
	public static String buildReportUrl(Context context, int reportType) {
		// Produces <report url>?a=<app id>&s=<fixed value>&k=<app key>&n=<reportType>. The values
		// are inserted as they are, so they must already be valid inside a query string.
		final StringBuilder sb = new StringBuilder(200);
		sb.append(StatConfig.getStatReportUrl());
		sb.append("?");
		sb.append("a=").append(CommonParams.getAppId(context));
		sb.append("&");
		sb.append("s=").append("5.1.9.020");
		sb.append("&");
		sb.append("k=").append(CommonParams.getAppKey(context));
		sb.append("&");
		sb.append("n=").append(reportType);
		return sb.toString();
	}

	/**
	 * 替换字段中的特殊字符
	 */
	public static String sanitizeField(String input) {
		String output = "";
		// Null or empty input returns an empty string, never null.
		if (TextUtils.isEmpty(input)) {
			return output;
		}
		// Replacements run in order: CR is removed, LF becomes "----", $ and backslash become "-",
		// and commas become spaces. Example: "a,b\r\nc$d" becomes "a b----c-d".
		output = input.replaceAll("\r", "").replaceAll("\n", "----")
				.replaceAll("\\$", "-").replaceAll("\\\\", "-")
				.replaceAll(",", " ");
		return output;
	}

	/**
	 * Returns the printed stack trace of throwable, cut to at most limit characters, with every &
	 * replaced by -. A null throwable, a non-positive limit or any failure while printing gives an
	 * empty string. Truncation happens before the one-for-one replacement, so the length bound
	 * still holds afterwards.
	 */
	public static String getTruncatedStackTrace(Throwable throwable, int limit) {

		if (throwable == null) {
			return "";
		}

		if (limit <= 0) {
			return "";
		}

		PrintWriter pw = null;
		try {

			final StringWriter sw = new StringWriter();
			pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);

			pw.flush();
			final String str = sw.toString();
			if (str == null) {
				return "";
			}

			return str.length() > limit ? str.substring(0, limit).replaceAll(
					"&", "-") : str.replaceAll("&", "-");
		} catch (Throwable t) {
			OdkLog.warnWithThrowable("getErrorInfo", t);
		} finally {
			// Closing the PrintWriter also closes the StringWriter, which does not affect the
			// string already taken from it.
			closeQuietly(pw);
		}
		return "";

	}

	/**
	 * Returns the text between "ei":" and the next quote, without parsing JSON; for
	 * {"ei":"abc","n":1} the result is "abc".
	 */
	public static final String extractEi(String str) {
		if (TextUtils.isEmpty(str))
			return "";
		int startIndex = str.indexOf("\"ei\":\"") + 6;
		// indexOf returns -1 when the key is absent, and the +6 turns that into 5, so any value
		// under 6 means not found.
		if (startIndex < 6)
			return "";
		int endIndex = str.indexOf("\"", startIndex);
		// With no closing quote after the value the result is empty; an empty value such as
		// "ei":"" also gives an empty string.
		if ((endIndex <= 0) || (endIndex < startIndex))
			return "";
		return str.substring(startIndex, endIndex);
	}

	/**
	 * Treats str as JSON object text whose last character is the closing brace. It drops that
	 * character and appends ,"rst": plus the digits of rst and a new brace. Example: {"a":1} with
	 * rst 0 becomes {"a":1,"rst":0}. str must hold at least one character, otherwise the copy
	 * length of -1 makes arraycopy throw.
	 */
	public static String appendRst(String str, int rst) {
		char[] rs = String.valueOf(rst).toCharArray();
		char[] str_cs = str.toCharArray();
		String rstStr = "";
		// Length of str minus its dropped last character, plus the suffix, plus the digits, plus
		// one for the closing brace written at the end.
		char[] newStr = new char[str_cs.length + SUFFIX_CHARS.length
				+ rs.length];
		if (Build.VERSION.SDK_INT > 19) {
			System.arraycopy(str_cs, 0, newStr, 0, str_cs.length - 1);
			System.arraycopy(SUFFIX_CHARS, 0, newStr, str_cs.length - 1,
					SUFFIX_CHARS.length);
			System.arraycopy(rs, 0, newStr, SUFFIX_CHARS.length + str_cs.length
					- 1, rs.length);
			newStr[newStr.length - 1] = '}';
		} else {
			System.arraycopy(str_cs, 0, newStr, 0, str_cs.length - 1);
			System.arraycopy(SUFFIX_CHARS, 0, newStr, str_cs.length - 1,
					SUFFIX_CHARS.length);
			System.arraycopy(rs, 0, newStr, SUFFIX_CHARS.length + str_cs.length
					- 1, rs.length);
			newStr[newStr.length - 1] = '}';
		}
		rstStr = new String(newStr);
		return rstStr;

	}

	/**
	 * 通过/proc/uid_stat读取流量
	 *
	 * @param context
	 *            上下文环境
	 * @param appUid
	 *            应用程序的UID
	 * @return 流量长度
	 */
	private static long readFlowFromUidStat(Context context, int appUid) {
		// Reads the first line of tcp_rcv and of tcp_snd under /proc/uid_stat/<uid> and returns
		// their sum. A missing or unreadable directory or file only logs a warning and yields 0.
		// An empty file counts as "0".
		String message = null;
		long result = 0;
		Exception resultException = null;
		// /proc/uid_stat/<uid>/tcp_rcv
		File uidFileDir = new File("/proc/uid_stat/" + String.valueOf(appUid));
		if (!uidFileDir.exists() || !uidFileDir.canRead()) {
			message = "getCurrentFlowOldApi uidFileDir not exist";
		} else {
			File uidActualFileReceived = new File(uidFileDir, "tcp_rcv");
			File uidActualFileSent = new File(uidFileDir, "tcp_snd");
			message = "";
			if ((!uidActualFileReceived.exists())
					|| (!uidActualFileReceived.canRead())) {
				message = "getCurrentFlowOldApi uidActualFileReceived not exist";
			} else {
				if ((!uidActualFileSent.exists())
						|| (!uidActualFileSent.canRead())) {
					message = "getCurrentFlowOldApi uidActualFileSent not exist";
				} else {
					String textReceived = "0";
					String textSent = "0";

					BufferedReader brReceived = null;
					BufferedReader brSent = null;
					long received;
					long sent;
					try {

						brReceived = new BufferedReader(new FileReader(
								uidActualFileReceived));
						brSent = new BufferedReader(new FileReader(
								uidActualFileSent));
						final String lineReceived = brReceived.readLine();
						textReceived = (lineReceived == null ? "0"
								: lineReceived);
						final String lineSent = brSent.readLine();
						textSent = (lineSent == null ? "0" : lineSent);
						OdkLog.debug("getCurrentFlowOldApi received = "
								+ textReceived + " , send = " + textSent);
						received = Long.valueOf(textReceived);
						sent = Long.valueOf(textSent);
						// result is assigned only after both values parse, so a non-numeric line
						// leaves it at 0 and the exception is reported below.
						result = received + sent;
					} catch (Exception e) {
						resultException = e;
						OdkLog.warnWithThrowable("getCurrentFlowOldApi", e);
					} finally {
						closeQuietly(brReceived);
						closeQuietly(brSent);
					}

				}
			}
		}
		if ((message != null) && (!message.isEmpty())) {
			OdkLog.warn(message);
		}

		if (resultException != null) {
			ExceptionReportManager.getInstance(context).reportException(
					resultException, 8001,
					"getCurrentFlowOldApi error : "
							+ resultException.toString());
		}
		return result;
	}

	/**
	 * Scans /proc/net/xt_qtaguid/stats for the first line that contains deviceName as a substring
	 * and the UID between spaces. It splits that line on single spaces and returns the sum of the
	 * sixth and eighth fields. Lines with fewer than ten fields, or whose fifth field is "0", are
	 * skipped. Returns -1 only when the file is missing or unreadable, so callers can pick a
	 * fallback; 0 means no matching line or a read error.
	 */
	private static long readFlowFromStats(Context context, String deviceName,
			int appUid) {
		long result = 0;
		File flowFile = new File("/proc/net/xt_qtaguid/stats");
		if (!flowFile.exists() || !flowFile.canRead()) {
			// 文件不存在，返回-1
			OdkLog.warn("getCurrentFlowNewApi flowFile not exist");
			return -1;
		} else {
			BufferedReader br = null;
			String text = null;
			Exception resultException = null;
			try {
				long rxTotal = 0L;
				long txTotal = 0L;
				br = new BufferedReader(new FileReader(flowFile));
				while ((text = br.readLine()) != null) {
					if (text.contains(deviceName)) {
						// The surrounding spaces stop a UID such as 1001 from matching inside
						// 10010.
						if (text.contains(" " + appUid + " ")) {
							final String[] textSplit = text.split(" ");
							if ((textSplit != null) && (textSplit.length >= 10)) {
								if (!textSplit[4].equals("0")) {
									rxTotal = Long.valueOf(textSplit[5])
											.longValue();
									txTotal = Long.valueOf(textSplit[7])
											.longValue();
									OdkLog.debug("getCurrentFlowNewApi "
											+ deviceName + " rxBytes = "
											+ rxTotal + " , txBytes = "
											+ txTotal);

									result = rxTotal + txTotal;
									// Only the first qualifying row is counted; later rows for the
									// same device pattern and UID are ignored.
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				resultException = e;
				OdkLog.warnWithThrowable("getCurrentFlowNewApi", e);

			} finally {
				closeQuietly(br);
			}
			if (resultException != null) {
				ExceptionReportManager.getInstance(context).reportException(
						resultException, 8001,
						"getCurrentFlowNewApi error : "
								+ resultException.toString());
			}
		}
		return result;
	}
}
