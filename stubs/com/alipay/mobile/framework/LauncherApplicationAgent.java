// Stand-in for the SDK maker's app framework (com.alipay.mobile.framework.LauncherApplicationAgent): the
// application context is the SDK's own (ContextUtility); the service lookup knows only the config service.
package com.alipay.mobile.framework;

import android.content.Context;

import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.base.config.ConfigService;

public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent instance = new LauncherApplicationAgent();
    private final MicroApplicationContext microApplicationContext = new MicroApplicationContext();

    public static LauncherApplicationAgent getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return ContextUtility.getContext();
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }

    public static class MicroApplicationContext {
        private final ConfigService configService = new ConfigService();

        /**
         * Returns null for any service but ConfigService.
         */
        public Object findServiceByInterface(String className) {
            return ConfigService.class.getName().equals(className) ? configService : null;
        }
    }
}
