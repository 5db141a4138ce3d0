/*
 * Holds a FeedInfo; toString prints the class name followed by the fastjson JSON form of the
 * object.
 */
package com.alipay.mobile.artvc.engine;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.artvc.params.FeedInfo;

public class AlipayRtcMeidaInfo {
    public FeedInfo feedInfo;

    @Override
    public String toString() {
        return "AlipayRtcMeidaInfo" + JSON.toJSONString(this);
    }
}
