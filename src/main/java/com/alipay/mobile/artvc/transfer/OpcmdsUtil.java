/*
 * Builds, once at class load, a set of every int constant declared in Opcmds and answers whether a
 * given code is in it.
 */
package com.alipay.mobile.artvc.transfer;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.ToolSet;

import java.lang.reflect.Field;
import java.util.HashSet;

public class OpcmdsUtil {
    public static final HashSet<Integer> opcmds = new HashSet<>();

    static {
        for (Field f : Opcmds.class.getDeclaredFields()) {
            // Non-int fields are logged and skipped.
            if (f.getType() != Integer.TYPE) {
                Log.D("AlipayRtcOpcmdsUtil", "field.getType() not int:" + f.getType() + " " + f.getName());
                continue;
            }
            try {
                // The fields are static, so the object passed to getInt is ignored; a field that
                // fails to read is left out of the set, and ToolSet.assertTrue(false, ...) is
                // called for it.
                opcmds.add(f.getInt(Opcmds.class));
            } catch (Throwable e) {
                ToolSet.assertTrue(false, "isOpcmdExist " + e.getMessage());
                e.printStackTrace();
            }
        }
        Log.D("AlipayRtcOpcmdsUtil", opcmds + "");
    }

    public static boolean isOpcmdExist(int opcmd) {
        return opcmds.contains(opcmd);
    }
}
