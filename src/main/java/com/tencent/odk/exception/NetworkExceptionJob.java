/*
 * Builds a type 1 report for network failures by adding a batch flag, DNS results for the report
 * host and the device's local IP addresses to the parent's fields. reportHost is resolved once, in
 * the static block, from the stat report URL, and a malformed URL keeps the built-in default. An
 * eventCount of exactly 1 marks a single event; any other value marks a batch.
 */
package com.tencent.odk.exception;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.LocalIpUtils;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class NetworkExceptionJob extends ExceptionJob {
  private static String reportHost = "stats.example";

  static {
    try {
      reportHost = new URL(StatConfig.getStatReportUrl()).getHost();
    } catch (MalformedURLException e) {
      OdkLog.warnWithThrowable("HandleNetworkExceptionJob", e);
    }
  }

  private int eventCount = 1;

  /**
   * @param ctx 上下文
   * @param ex 异常
   * @param errorCode 错误码
   * @param threadName 线程名
   * @param errorMsg 错误信息
   * @param count 事件数量
   */
  public NetworkExceptionJob(Context ctx, Throwable ex, int errorCode, String threadName,
                             String errorMsg, int count) {
    super(ctx, ex, errorCode, threadName, errorMsg, 1);
    eventCount = count;
  }

  private static String extractHost(String hostDesc) {
    int hostEnd = hostDesc.lastIndexOf("(port 80)");
    if (-1 == hostEnd) {
      return "";
    }
    String tmp = hostDesc.substring(0, hostEnd);
    int hostStart = tmp.lastIndexOf("/") + 1;
    if (0 == hostStart) {
      return "";
    }

    return hostDesc.substring(hostStart, hostEnd).replace(" (port 80)", "");
  }

  @Override
  protected StringBuilder buildReportData(Context ctx,
                                          String stackTrace,
                                          String errorMsg,
                                          String processName,
                                          int errorCode,
                                          int type) {
    StringBuilder sb = super.buildReportData(ctx, stackTrace, errorMsg, processName, errorCode, type);

    String isBatch = (eventCount != 1) ? "&batch=1" : "&batch=0";
    sb.append(isBatch);

    sb.append("&event_count=");
    sb.append(eventCount);

    try {

      InetAddress ips[];
      // Error code 4009 skips every DNS lookup, so the report gets "&hostip1=unknown" and no
      // current_host_ip.
      if (errorCode != 4009) {
        ips = InetAddress.getAllByName(reportHost);
      } else {
        ips = null;
      }

      if (ips != null && ips.length > 0) {
        int hostIpCount = ips.length;
        // Writes the count and then hostip1 through hostipN, numbered from 1 in resolver order.
        sb.append("&host_ip_count=" + hostIpCount);
        int count = 1;
        for (InetAddress address : ips) {
          OdkLog.debug("address : " + address.getHostAddress());
          sb.append("&hostip");
          sb.append(count++);
          sb.append("=");
          sb.append(address.getHostAddress());
        }

        String currentHostIp = "";

        // For code 4008 the current IP is parsed from the error message; when that yields "", a
        // fresh lookup supplies it.
        if (errorCode == 4008) {
          currentHostIp = extractHost(errorMsg);
        }

        if (TextUtils.isEmpty(currentHostIp) &&
            errorCode != 4009) {
          InetAddress tmpIPAddr = InetAddress.getByName(reportHost);
          if (tmpIPAddr != null) {
            currentHostIp = tmpIPAddr.getHostAddress();
          }
        }
        sb.append("&current_host_ip=" + currentHostIp);
      } else {
        sb.append("&hostip1=unknown");
      }
    } catch (Exception e) {
      sb.append("&host_ip_count=0");
    }

    // Local addresses are added even when the DNS part failed.
    List<String> localIps = LocalIpUtils.getLocalIpAddresses();
    sb.append("&local_ip_count=" + localIps.size());
    int count = 1;
    for (String localIp : localIps) {
      sb.append("&localip");
      sb.append(count++);
      sb.append("=");
      sb.append(localIp);
    }
    return sb;
  }
}
