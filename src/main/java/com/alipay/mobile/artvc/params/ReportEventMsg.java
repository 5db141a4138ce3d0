/*
 * Describes one reported streaming event with a type, a message, spare extra text and a result
 * flag.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSON;

public class ReportEventMsg {

    public ReportEventMsg() {
    }

    public int reportEventType; // 1 推流失败 1 拉流失败
    public String msg;          // 异常信息描述
    public String extra;        // 预留字段

    public int eventResult = 1; //0-失败，1-成功，默认为1

    @Override
    public String toString() {
        // fastjson serializes the readable fields after the class name, so new public fields show
        // up here without changes.
        return "ReportEventMsg" + JSON.toJSONString(this);
    }
}
