package com.alipay.mobile.artvc.statistic.global;

import com.alibaba.fastjson.JSONObject;

/**
 * Reporters write their keys into a shared JSON object, so several reporters can merge into one
 * payload.
 */
public interface GlobalReporterInterface {
    /**
     * 输入/输出datas
     *
     * @param dataOld 如果非空，尝试添加到dataOld中
     * @return JSONObject对象
     */
    JSONObject toJSONObject(JSONObject dataOld);
}
