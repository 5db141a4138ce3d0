package com.alipay.mobile.artvc.params;

/**
 * Quality statistics of one stream, sent to the server as its report text.
 */
public class QualityReportReqInfo {
    public ReportInfo info = new ReportInfo();

    /**
     * The stream a report belongs to, and the report text. TimeReportReqInfo uses it too.
     */
    public static class ReportInfo {
        public String sessionId;
        public String streamId;
        public String report;

        @Override
        public String toString() {
            return "ReportInfo{" +
                    "sessionId='" + sessionId + '\'' +
                    ", streamId='" + streamId + '\'' +
                    ", report='" + report + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "QualityReportReqInfo{" +
                "info=" + info +
                '}';
    }
}
