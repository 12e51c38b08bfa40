/*
 * Passes CyberLink event reports, each an event id and a parameter map, on to a MtaReportListener.
 */
package com.lanvenex.projection.dlna;

import com.lanvenex.common.MtaReportListener;

import java.util.Map;

import org.cybergarage.util.CyberReport;

final class ReportAdapter extends CyberReport.Reporter {
    final MtaReportListener ma;
    ReportAdapter(MtaReportListener ma){
        this.ma = ma;
    }

    @Override
    public void report(String eventId, Map<String, String> params) {
        // With no listener, reports are dropped.
        if (ma != null) {
            ma.onMtaReport(eventId, params);
        }
    }
}
