/*
 * A process-wide smart AV flag that, together with the logging context's low-end-device check,
 * decides whether the Blox renderer may be used.
 */
package com.alipay.mobile.artvc.config;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class MpaasConfig {
    /*
        表示启用 smart av 进行 render，此时在非低端设备上启用 BloxRender。
    */
    static public boolean useSmartAVProcessing = false;

    static public boolean canUseBloxRenderer() {
        // Both conditions must hold: the flag must be set and the device must not be reported as
        // low-end.
        return (useSmartAVProcessing && !LoggerFactory.getLogContext().isLowEndDevice());
    }
}
