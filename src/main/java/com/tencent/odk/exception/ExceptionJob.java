/*
 * Turns one caught Throwable into a report string of key=value pairs joined by "&", then either
 * sends it at once or stores it. run hashes errorMsg plus the truncated stack trace into md5 and
 * builds reportData through buildReportData, which subclasses extend. If the network is up and no
 * send with the same md5 is pending in ExceptionReportManager.pendingSet, run registers the md5
 * and sends with frequency 1. Otherwise the report goes to ExceptionDbHelper, which merges repeats
 * by md5. context, reportData and md5 are package-visible so SingleExceptionSendJob can clear the
 * pending md5 and store the record when a send fails.
 */
package com.tencent.odk.exception;

import android.content.Context;
import android.os.Build;

import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.DateFormatCache;
import com.tencent.odk.client.utils.Md5Utils;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.CommonParams;
import com.tencent.odk.device.DeviceInfo2;
import com.tencent.odk.event.dispatch.NetworkMonitor;
import com.tencent.odk.event.dispatch.StatEngine;

public class ExceptionJob implements Runnable {
  Context context;
  String reportData = "";
  String md5 = "";
  private String errorMsg;
  private String threadName = "";
  private int errorCode;
  private Throwable throwable;
  private NetworkMonitor statusChecker;
  private ExceptionDbHelper dbHelper;
  /**
   * Picks the request prefix in buildReportData: 1, 2 and 3 are known, and any other value
   * produces an empty report.
   */
  private int exceptionType = 0;

  public ExceptionJob(Context context, Throwable th, int code, String threadName,
                      String errorMsg, int type) {
    super();
    this.context = context;
    this.errorMsg = errorMsg;
    this.threadName = threadName;
    this.errorCode = code;
    throwable = th;

    statusChecker = NetworkMonitor.getInstance(this.context);

    // The first call also opens and probes the exception database, so constructing a job can do
    // disk work.
    dbHelper = ExceptionDbHelper.getInstance(this.context);
    exceptionType = type;
  }

  /**
   * The time is formatted on a 24-hour clock; the random _dc value makes each request unique.
   */
  public static String appendFrequencyAndTime(String sb, long time, int times) {

    // With times 3, this appends "&frequency=3&time=" plus 14 digits from the yyyyMMddHHmmss
    // pattern, then "&_dc=" and a random double.
    sb =
        new StringBuilder(sb).append("&frequency=").append(times).append("&time=").append(
            DateFormatCache.formatDate(time, "yyyyMMddHHmmss")).append("&_dc=").append(
            Math.random()).toString();
    return CommonUtils.sanitizeField(sb);
  }

  private void saveLocally(String dataString) {
    ExceptionRecord record = buildRecord(dataString);
    dbHelper.saveException(record);
  }

  /**
   * Content comes from the reportData field rather than the argument, so run must have built the
   * report first; the new record has id -1 and times 1.
   */
  final ExceptionRecord buildRecord(String dataString) {
    ExceptionRecord record = new ExceptionRecord();
    record.setContent(reportData);
    record.setLastOccurTime(System.currentTimeMillis());
    record.setMd5(md5);
    return record;
  }

  private void sendReport(String dataString) {
    SingleExceptionSendJob sender = new SingleExceptionSendJob(this, dataString);
    sender.send(dataString);
  }

  /**
   * The processName argument is written as thread_name, and run passes threadName into it; the
   * stack trace written here is recomputed from throwable.
   */
  protected StringBuilder buildReportData(Context ctx, String stackTrace,
                                          String errorMsg,
      /// 错误信息
                                          String processName,
      /// 线程名
                                          int errorCode,
      /// 错误码
                                          int type) {

    StringBuilder sb = new StringBuilder(200);

    String params = "";
    // 1: network exception, 2: counted exception
    switch (type) {
      case 1: {
        params = "BossId=BOSS_ID_1&Pwd=BOSS_PASSWORD_1&appid=";
        break;
      }
      case 2: {
        params = "BossId=BOSS_ID_2&Pwd=BOSS_PASSWORD_2&appid=";
        break;
      }
      case 3: {
        params = "BossId=BOSS_ID_3&Pwd=BOSS_PASSWORD_3&appid=";
        break;
      }
      default: {
        OdkLog.error("getBeginReportData unknow type:" + type);
        return sb;
      }
    }

    sb.append(params);

    String appkey = CommonParams.getAppId(ctx);

    sb.append(appkey);

    StatEngine statEngine = StatEngine.getInstance(ctx);
    sb.append("&omgid=");
    sb.append(statEngine.getDeviceId());

    sb.append("&omgbizid=");
    sb.append(statEngine.getCachedDeviceId());

    sb.append("&android_id=");
    sb.append(CommonParams.getAndroidId(ctx));

    sb.append("&model=");
    // Each "&" in a device value becomes "-" so the value cannot split into an extra field of the
    // report.
    String model = Build.MODEL.replaceAll("&", "-");
    sb.append(model);

    sb.append("&mf=");
    String manufacturer = Build.MANUFACTURER.replaceAll("&", "-");
    sb.append(manufacturer);

    sb.append("&os=2");

    sb.append("&os_ver=");
    String release = Build.VERSION.RELEASE;
    sb.append(release);

    sb.append("&sdk_ver=");
    sb.append("5.1.9.020");

    sb.append("&app_ver=");
    sb.append(CommonParams.getAppVersion(ctx));
    // Type 1 reports leave out db_ver and package_name and, further down, the memory, thread and
    // process fields.
    if (type != 1) {
      sb.append("&db_ver=");

      sb.append(1);

      sb.append("&package_name=");
      sb.append(ctx.getPackageName());
    }

    sb.append("&rom=");
    String rom = Build.FINGERPRINT.replaceAll("&", "-");
    sb.append(rom);

    sb.append("&op=");
    String simopt = DeviceInfo2.getSimOperator(ctx);
    sb.append(simopt);

    sb.append("&cn=");
    String cn = DeviceInfo2.queryNetworkState(ctx);
    sb.append(cn);

    sb.append("&ct=");
    sb.append(DeviceInfo2.getNetworkType(ctx));

    sb.append("&root=");
    sb.append(DeviceInfo2.getRooted(ctx));

    sb.append("&error_code=");
    sb.append(errorCode);

    sb.append("&error_msg=");
    String msg = errorMsg == null ? "" : errorMsg.replaceAll("&", "-");
    sb.append(msg);

    sb.append("&error_trace=");
    String trace = CommonUtils.getTruncatedStackTrace(throwable, 5000);
    // A null trace appends the text "null".
    sb.append(trace == null ? null : trace.replaceAll("&", "-"));

    if (type != 1) {
      sb.append("&ram=");
      sb.append(DeviceInfo2.getAvailableMemory(ctx));

      sb.append("&thread_name=");
      sb.append(processName);

      sb.append("&free_ram=");
      sb.append(DeviceInfo2.getFreeMemory());

      sb.append("&free_sd=");
      sb.append(DeviceInfo2.getExternalAvailableSpace(ctx));

      sb.append("&free_rom=");
      sb.append(DeviceInfo2.getRomAvailableSpace());

      sb.append("&process_name=");
      sb.append(DeviceInfo2.getProcessName(ctx));
    }
    return sb;
  }

  @Override
  public void run() {
    try {
      String stackTrace =
          CommonUtils.getTruncatedStackTrace(throwable, 5000);
      // The same message and trace always give the same md5, which is the key for both pending
      // deduplication and merging in the database; a null errorMsg adds the text "null".
      String totalErrorMsg = errorMsg + stackTrace;
      md5 = Md5Utils.md5String(totalErrorMsg);

      OdkLog.debug("totalErrorMsg = " + totalErrorMsg + ",md5 = " + md5);
      reportData = buildReportData(context, stackTrace, errorMsg, threadName, errorCode,
          exceptionType).toString();

      if (statusChecker.isNetworkAvailable()) {
        ExceptionReportManager exceptionReportManager =
            ExceptionReportManager.getInstance(context);
        // Checking and adding under one lock means two threads that hit the same error cannot both
        // send; the second only stores its copy.
        synchronized (exceptionReportManager.pendingSet) {
          if (exceptionReportManager.pendingSet.contains(md5)) {
            OdkLog.debug("this error has happend , only saved to db");
            saveLocally(reportData);
            return;
          }
          exceptionReportManager.pendingSet.add(md5);
        }
        // A fresh occurrence is sent with frequency 1; stored records are sent later with their
        // merged times count.
        sendReport(appendFrequencyAndTime(reportData, System.currentTimeMillis(), 1));
      } else {
        saveLocally(reportData);
      }
    } catch (Throwable catchedError) {
      OdkLog.errorWithThrowable("HandleExceptionJob run", catchedError);
    }
  }
}
