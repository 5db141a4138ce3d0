/*
 * Reporter that accepts any report type and data and discards them.
 */
package com.alipay.mobile.artvc.report;

/**
 * 空的上报实现
 */

public class EmptyReporter implements ReportInterface{

    @Override
    public <T> void reportData(int type, T reportData) {

    }
}
