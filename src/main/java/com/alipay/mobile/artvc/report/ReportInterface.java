package com.alipay.mobile.artvc.report;

/**
 * Receives the SDK's reports. type is one of the ReportType values; reportData is the report
 * object of that type.
 */
public interface ReportInterface {
    <T> void reportData(int type, T reportData);
}
