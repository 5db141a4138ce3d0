package com.alipay.mobile.artvc.dragonfly.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * Online devices reply. devices starts empty and gets the uids of the reply's list.
 */
public class OnlineDevicesResp {
    public int code;
    public String msg;
    public List<String> devices = new ArrayList<>();

    @Override
    public String toString() {
        return "OnlineDevicesResp{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", devices=" + devices +
                '}';
    }
}
