/*
 * Callback pair reporting an environment check result or its exception message.
 */
package com.alipay.mobile.artvc.engine;

import com.alipay.mobile.artvc.params.RtcEnvCheckResult;

public interface RtcEnvCheckListener {
    void onCheckResult(RtcEnvCheckResult rtcEnvCheckResult);

    void onCheckException(String exceptionMsg);
}
