package com.alipay.mobile.artvc.params;

/**
 * Time cost statistics of one stream, sent to the server as its report text.
 */
public class TimeReportReqInfo {
    public QualityReportReqInfo.ReportInfo info = new QualityReportReqInfo.ReportInfo();

    @Override
    public String toString() {
        return "TimeReportReqInfo{" +
                "info=" + info +
                '}';
    }
}
