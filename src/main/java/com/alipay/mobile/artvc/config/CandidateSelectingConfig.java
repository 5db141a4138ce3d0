/*
 * Parses three comma-separated JSON strings into flags that select candidate types, IPv6 use and
 * TCP use. The constructor sets the defaults: host, srflx and relay on; none, IPv6 and TCP off.
 * parseConfig overwrites every flag. It restores the type defaults when the type string is empty
 * or splits into nothing, and also after an exception, which makes it return false.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class CandidateSelectingConfig implements SubConfigInterface {
    public static final String alipayConfigKey = "MRTC_candidate";
    public static final String TAG = "CandidateSelectingConfig";
    public boolean type_none;      // none
    public boolean type_host;
    public boolean type_srflx;
    /**
     * Final and always false. The switch below has no prflx case, so a "prflx" token is ignored.
     */
    public final boolean type_prflx = false; // 预留
    public boolean type_relay;
    public boolean ip_ipv6;
    public boolean protocol_tcp;

    public CandidateSelectingConfig() {
        initType();
        ip_ipv6 = false;
        protocol_tcp = false;
    }

    @Override
    public boolean parseConfig(String value) throws JSONException {
        try {
            final JSONObject val = JSON.parseObject(value);
            String strType = val.getString("type");
            String strIP = val.getString("ip");
            String strProtocol = val.getString("protocol");

            if (strType == null) {
                strType = "";
            }
            if (strIP == null) {
                strIP = "";
            }
            if (strProtocol == null) {
                strProtocol = "";
            }

            // parse UserConfig1_type
            type_none = false;
            type_host = false;
            type_srflx = false;
            type_relay = false;
            // Tokens must match exactly. For "host, relay", the second token is " relay" with a
            // leading space and sets nothing. Unknown tokens are skipped, so "udp" alone leaves
            // all four type flags false.
            String[] arrayType = strType.split(",");
            for (String type : arrayType) {
                switch (type) {
                    case "none":
                        type_none = true;
                        break;
                    case "host":
                        type_host = true;
                        break;
                    case "srflx":
                        type_srflx = true;
                        break;
                    case "relay":
                        type_relay = true;
                }
            }
            // An empty string splits into one empty element, so it needs the equals test. A string
            // of only commas, such as ",", splits into zero elements and is caught by the length
            // test.
            if ("".equals(strType) || arrayType.length == 0) {
                initType();
            }

            // parse UserConfig1_ip
            ip_ipv6 = false;
            String[] arrayIp = strIP.split(",");
            for (String ip : arrayIp) {
                // Only the exact token "6" turns IPv6 on: "4,6" gives true, "4" gives false.
                if ("6".equals(ip)) {
                    ip_ipv6 = true;
                    break;
                }
            }

            // parse UserConfig1_protocol
            protocol_tcp = false;
            String[] arrayProtocol = strProtocol.split(",");
            for (String protocol : arrayProtocol) {
                // Only lowercase "tcp" counts; "TCP" leaves it false.
                if ("tcp".equals(protocol)) {
                    protocol_tcp = true;
                    break;
                }
            }

            return true;
        } catch (Exception e) {
            // Only the type flags reset here. The IP and protocol flags keep whatever state they
            // reached before the error.
            initType();
        }
        return false;
    }

    private void initType() {
        type_none = false;
        type_host = true;
        type_srflx = true;
        type_relay = true;
    }

    @Override
    public String toString() {
        return "MRTC_candidate" + "{" +
                " ,ip_ipv6="+ ip_ipv6 +
                " ,protocol_tcp=" + protocol_tcp +
                " ,none/host/srflx/relay=" + type_none + "/" + type_host + "/" + type_srflx + "/" + type_relay +
                "}";
    }

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public boolean updateFromRoom() {
        return true;
    }
}
