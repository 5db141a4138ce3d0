/*
 * Translates signalling JSON and peer messages into calls on the E2EEManager singleton.
 * processE2EEOfferParams has to run first, because it sets the business flag and resets native
 * state; processE2EEAnswerParams is gated on that flag, while the algorithm-update and
 * stream-binding methods also require native confirmation through isEnableE2EE. Every method
 * catches Throwable and logs it, so no failure reaches the caller; the answer method reports
 * failure by returning false.
 */
package com.alipay.mobile.artvc.e2ee;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.P2PInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTCE2EEManagerAdapter {
    private static final String TAG = "RTCE2EEManagerAdapter";

    private static RTCE2EEManagerAdapter rtce2EEManagerAdapter;

    public static RTCE2EEManagerAdapter getInstance() {
        if (rtce2EEManagerAdapter != null) {
            return rtce2EEManagerAdapter;
        }
        synchronized (RTCE2EEManagerAdapter.class) {
            if (rtce2EEManagerAdapter == null) {
                rtce2EEManagerAdapter = new RTCE2EEManagerAdapter();
            }
        }
        return rtce2EEManagerAdapter;
    }

    public void processE2EEOfferParams(boolean e2eeEnable, String customIkm, String selfUid, JSONObject bizParams) {
        try {
            // The flag is stored and native state reset before checking e2eeEnable, so a disabled
            // call still clears bindings from an earlier session.
            E2EEManager.getInstance().setBizEnableE2EE(e2eeEnable);
            E2EEManager.getInstance().nativeReset();
            if (!e2eeEnable) {
                return;
            }
            E2EEManager.getInstance().nativeSetSelfUid(selfUid);
            E2EEManager.getInstance().nativeSetCustomIkm(customIkm);
            List<String> algorithms = E2EEManager.getInstance().nativeGetE2EEOfferAlgorithms();
            // An offer is added only when the native layer returns algorithms; null or empty names
            // are dropped, so ["a", "", null] is offered as ["a"].
            if (algorithms != null && !algorithms.isEmpty()) {
                JSONArray algorithmArray = new JSONArray();
                for (String algorithm : algorithms) {
                    if (algorithm != null && !algorithm.isEmpty()) {
                        algorithmArray.add(algorithm);
                    }
                }
                if (bizParams == null) {
                    bizParams = new JSONObject();
                }
                JSONObject E2EEOffer = new JSONObject();
                E2EEOffer.put(E2EEManager.KEY_enable, true);
                E2EEOffer.put(E2EEManager.KEY_algorithm, algorithmArray);
                bizParams.put(E2EEManager.KEY_E2EEOffer, E2EEOffer);
            }
        } catch (Throwable t) {
            Log.E(TAG, "e2ee, processE2EEOfferParams error, " + t.toString());
        }
    }

    public boolean processE2EEAnswerParams(JSONObject extra) {
        try {
            if (!E2EEManager.getInstance().isBizEnableE2EE()) {
                // With encryption not requested there is nothing to negotiate, so the answer is
                // treated as accepted.
                return true;
            }
            if (extra == null) {
                Log.W(TAG, "e2ee, no e2ee answer");
                return false;
            }
            JSONObject E2EEAnswer = extra.getJSONObject(E2EEManager.KEY_E2EEAnswer);
            if (E2EEAnswer == null) {
                Log.W(TAG, "e2ee, no e2ee answer");
                return false;
            }
            JSONArray algorithmArray = E2EEAnswer.getJSONArray(E2EEManager.KEY_algorithm);
            String roomIkm = E2EEAnswer.getString(E2EEManager.KEY_rikm);
            JSONArray offsetArray = E2EEAnswer.getJSONArray(E2EEManager.KEY_offset);
            // A missing algorithm array or room key material rejects the answer, but an algorithm
            // list that becomes empty after filtering is still passed to the native layer.
            if (algorithmArray == null || roomIkm == null || roomIkm.isEmpty()) {
                Log.W(TAG, "e2ee, e2ee answer, no algorithm or roomIkm is empty");
                return false;
            }
            List<String> algorithms = new ArrayList<>();
            for (int i = 0; i < algorithmArray.size(); i++) {
                String algorithm = algorithmArray.getString(i);
                if (algorithm == null || algorithm.isEmpty()) {
                    continue;
                }
                algorithms.add(algorithm);
            }
            Map<String, Map<String,Integer>> offsets = new HashMap<>();
            if (offsetArray != null) {
                for (int i = 0; i < offsetArray.size(); i++) {
                    JSONObject offsetObject = offsetArray.getJSONObject(i);
                    if (offsetObject == null) {
                        continue;
                    }
                    String type = offsetObject.getString(E2EEManager.KEY_type);
                    Integer k = offsetObject.getInteger(E2EEManager.KEY_k);
                    Integer d = offsetObject.getInteger(E2EEManager.KEY_d);
                    Integer u = offsetObject.getInteger(E2EEManager.KEY_u);
                    // Each valid entry becomes one map keyed by its type, holding only the k, d
                    // and u values present; {"type":"t","k":3} gives {"t":{"k":3}}. A repeated
                    // type overwrites the earlier entry, and an entry with none of k, d or u is
                    // skipped.
                    if (type == null || type.isEmpty() || (k == null && d == null && u == null)) {
                        Log.W(TAG, "e2ee, e2ee answer, offset is invalid, empty");
                        continue;
                    }
                    Map<String, Integer> offset = new HashMap<>();
                    if (k != null) {
                        offset.put(E2EEManager.KEY_k, k);
                    }
                    if (d != null) {
                        offset.put(E2EEManager.KEY_d, d);
                    }
                    if (u != null) {
                        offset.put(E2EEManager.KEY_u, u);
                    }
                    offsets.put(type, offset);
                }
            }
            Log.I(TAG, "e2ee, get e2ee answer");
            return E2EEManager.getInstance().nativeNotifyE2EEAnswer(algorithms, roomIkm, offsets);
        } catch (Throwable t) {
            Log.E(TAG, "e2ee, processE2EEAnswerParams error, " + t.toString());
        }
        return false;
    }

    public void processUpdateE2EEAlgorithms(JSONObject extra) {
        try {
            if (extra == null) {
                return;
            }
            if (!E2EEManager.getInstance().isEnableE2EE()) {
                return;
            }
            // Updates use their own key, E2EEAlgorithm, rather than the algorithm key of the
            // answer object.
            if (!extra.containsKey("E2EEAlgorithm")) {
                Log.W(TAG, "e2ee, no E2EEAlgorithm in extra");
                return;
            }
            JSONArray algorithmArray = extra.getJSONArray("E2EEAlgorithm");
            List<String> algorithms = new ArrayList<>();
            if (algorithmArray != null) {
                for (int i = 0; i < algorithmArray.size(); i++) {
                    String algorithm = algorithmArray.getString(i);
                    if (algorithm == null || algorithm.isEmpty()) {
                        continue;
                    }
                    algorithms.add(algorithm);
                }
            }
            // A key that is present but holds null, or holds only empty names, yields an empty
            // list, and the native layer is not called.
            if (algorithms.isEmpty()) {
                Log.W(TAG, "e2ee, update algorithm, but no the same");
                return;
            }
            // The boolean from the native update is not used; callers get no signal of success.
            E2EEManager.getInstance().nativeNotifyUpdateE2EEAlgorithms(algorithms);
        } catch (Throwable t) {
            Log.E(TAG, "e2ee, processUpdateE2EEAlgorithms error, " + t.toString());
        }
    }

    public void processE2EEStreamIdAndUid(String streamId, String uid, String feedId) {
        try {
            // All three identifiers must be non-empty, and they are checked before the native
            // enable query.
            if (streamId == null || streamId.isEmpty() || feedId == null || feedId.isEmpty() || uid == null || uid.isEmpty()) {
                Log.W(TAG, "e2ee, subscribe streamId or uid or feedId is null");
                return;
            }
            if (!E2EEManager.getInstance().isEnableE2EE()) {
                return;
            }
            // The uid binding is made before the feed binding; both are keyed by the same
            // streamId.
            E2EEManager.getInstance().nativeSetStreamIdAndUid(streamId, uid);
            E2EEManager.getInstance().nativeSetStreamIdAndFeedIdBySubscribe(streamId, feedId);
        } catch (Throwable t) {
            Log.E(TAG, "e2ee, processE2EEStreamIdAndUid error, " + t.toString());
        }
    }

    public void processE2EEStreamIdAndSdpMessage(P2PInfo p2PInfo) {
        try {
            // Only offer and answer messages carry an SDP used for binding; every other message
            // type returns without logging.
            if (p2PInfo == null || p2PInfo.type == null || (!"answer".equals(p2PInfo.type) && !"offer".equals(p2PInfo.type))) {
                return;
            }
            if (p2PInfo.streamId == null || p2PInfo.streamId.isEmpty() || p2PInfo.sdp == null || p2PInfo.sdp.isEmpty()) {
                Log.W(TAG, "e2ee, streamId or sdp is null");
                return;
            }
            if (!E2EEManager.getInstance().isEnableE2EE()) {
                return;
            }
            E2EEManager.getInstance().nativeSetStreamIdAndSsrcSdp(p2PInfo.streamId, p2PInfo.sdp);
        } catch (Throwable t) {
            Log.E(TAG, "e2ee, processE2EEStreamIdAndSdpMessage error, " + t.toString());
        }
    }
}
