/*
 * Callback for an operation's outcome, success or failure, each carrying a code and JSON data.
 */
package com.alipay.mobile.artvc.params.callback;

import com.alibaba.fastjson.JSONObject;

public interface OperationResultListener {
    void OnSuccess(String code, JSONObject data);

    void OnFailed(int errCode, String code, JSONObject data);
}
