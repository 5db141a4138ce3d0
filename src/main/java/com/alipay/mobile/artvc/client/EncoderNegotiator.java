/*
 * Negotiates the video codec between this client and the room. putCodecOffer builds the local
 * offer from the encoder factory's supported codecs, leaving AV1 out when Av1Strategy disables its
 * decoding. onCodecParam parses the room's codec list, stores it and pushes it to the peer
 * connection factory. The factory is supplied later through SetPeerconnectionFactory; until then,
 * negotiated codecs are not pushed anywhere and degrade requests are dropped.
 */
package com.alipay.mobile.artvc.client;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utils.ToolSet;

import java.util.ArrayList;
import java.util.Map;

import org.elsavia.DefaultVideoEncoderFactory;
import org.elsavia.PeerConnectionFactory;
import org.elsavia.VideoCodecInfo;

public class EncoderNegotiator {
    private final String TAG = "EncoderNegotiator";

    private DefaultVideoEncoderFactory defaultVideoEncoderFactory ;
    private EncoderDecoderManagerListener listener;
    private HandlerWrapper handlerWrapper;
    private PeerConnectionFactory pcFactory;
    private static final String H264CodecName = "H264";
    /**
     * Replaced wholesale on each non-empty codec list from the room, then handed to the factory as
     * the negotiated set.
     */
    private ArrayList<VideoCodecInfo> roomCodecInfoList = new ArrayList<>();
    public static final String AV1CodecName = "AV1" ;

    public static class StreamInfo {
        public VideoCodecInfo videoCodecInfo;
        public PublishVideoSource publishVideoSource;
        public StreamInfo(VideoCodecInfo videoCodecInfo, PublishVideoSource publishVideoSource) {
            this.videoCodecInfo = videoCodecInfo;
            this.publishVideoSource = publishVideoSource;
        }
    }

    public EncoderNegotiator(DefaultVideoEncoderFactory defaultVideoEncoderFactory,
                                 EncoderDecoderManagerListener listener, HandlerWrapper handlerWrapper) {
        this.defaultVideoEncoderFactory = defaultVideoEncoderFactory;
        this.handlerWrapper = handlerWrapper;
        this.listener = listener;
    }

    public void SetPeerconnectionFactory(PeerConnectionFactory pcFactory) {
        Log.D(TAG , "SetPeerconnectionFactory:" + pcFactory);
        this.pcFactory = pcFactory;
    }

    // 接收 degrade av1 消息
    public void onRecvRemoteDegradeAv1Request(String codec) {
        // 未指定时默认使用H264
        if (null == codec) codec = H264CodecName;
        // Without a factory the degrade request is dropped, not queued for later.
        if (pcFactory != null) {
            // 本地修改编码
            pcFactory.switchToVideoCodecWithName(codec);
        }

    }


    public void clear() {
        Log.D(TAG,"clear");
        // Only runs the handler-thread check; roomCodecInfoList, pcFactory and the listener are
        // left as they are.
        ToolSet.checkOnHandlerThread(handlerWrapper);
    }

    public JSONObject putCodecOffer(JSONObject jsonObject) {
        Log.D(TAG , "putCodecOffer");
        // A null input gets a fresh object, so callers can pass null and use the returned object.
        if( jsonObject == null) {
            jsonObject = new JSONObject();
        }
        VideoCodecInfo[] supportInfoArr = getSupportedCodecsFromFactory();
        JSONArray jsonArray = new JSONArray();
        for(VideoCodecInfo info : supportInfoArr) {
            // On devices with fewer than four cores AV1 is left out of the offer, so the room is
            // not offered a codec this device will not decode.
            if (AV1CodecName.equals(info.name) && !Av1Strategy.getInstance().isAv1DecodeEnabled()) {
                Log.I(TAG , "av1 dec disable, skip !");
                continue;
            }
            JSONObject object = new JSONObject();
            object.put("codec" , info.name);
            // Each entry has the shape {"codec": name, "parameters": params}, which is the same
            // shape createVideoCodecInfoWithJSON reads back from the room.
            object.put("parameters" , JSON.toJSON(info.params));
            jsonArray.add(object);
        }
        jsonObject.put("vCodecOffer" , jsonArray);
        Log.I(TAG,"putCodecOffer:" + jsonArray);
        return jsonObject;
    }

    public void onCodecParam(JSONArray jsonArr, boolean isRoomResp) throws JSONException {
        Log.I(TAG, "onCodecParam isRoomResp=" + isRoomResp + " jsonArr=" + jsonArr);
        // Must be called on the handler thread, because it rewrites roomCodecInfoList.
        ToolSet.checkOnHandlerThread(handlerWrapper);
        // A null or empty list keeps the previously stored room codecs unchanged.
        if (null == jsonArr || 0 == jsonArr.size()) {
            Log.E(TAG ,"onCodecParam:arr empty");
            return;
        }
        VideoCodecInfo[] roomSupportedCodecs = createVideoCodecInfoWithJSONArray(jsonArr);

        updateRoomCodecsFrom(roomSupportedCodecs);
        if( 0 == roomCodecInfoList.size() ) {
            Log.W(TAG ,"room codec size == 0");
            return;
        }
        // If the factory is not set yet, the list stays in roomCodecInfoList, but this class does
        // not resend it when the factory arrives.
        if(null != pcFactory) {
            pcFactory.updateNegotiatedVideoCodecs(roomCodecInfoList);
        } else {
            Log.E(TAG , "PeerconnectionFactory is null,failed to call updateNegotiatedVideoCodecs");
        }
    }

    public void setPrefCodec(VideoCodecInfo pref) {
        Log.D(TAG,"setPrefCodec " + pref);
        // Affects only the encoder factory's preference; the stored room codec list is not
        // touched.
        defaultVideoEncoderFactory.setPreferenceCodec(pref);
    }

    private VideoCodecInfo[] createVideoCodecInfoWithJSONArray(JSONArray jsonArray) {
        // Produces one VideoCodecInfo per array element, in the same order, so its length always
        // matches the room response.
        VideoCodecInfo[] list = new VideoCodecInfo[jsonArray.size()];
        for(int i = 0 ; i< jsonArray.size(); ++i) {
            list[i] = createVideoCodecInfoWithJSON(jsonArray.getJSONObject(i));
        }
        return list;
    }

    private VideoCodecInfo createVideoCodecInfoWithJSON(JSONObject jsonObject) {
        // A missing "codec" key gives a null name in the resulting VideoCodecInfo.
        String name = jsonObject.getString("codec");
        Map<String , String> params =
                JSONObject.toJavaObject(jsonObject.getJSONObject("parameters") ,Map.class );
        VideoCodecInfo info = new VideoCodecInfo(name,params);
        return info;
    }

    private VideoCodecInfo[] getSupportedCodecsFromFactory() {
        Log.D(TAG,"defaultVideoEncoderFactory get support");
        VideoCodecInfo[] infos = defaultVideoEncoderFactory.getSupportedCodecsWithoutPrefer();
        return infos;
    }

    private void updateRoomCodecsFrom(VideoCodecInfo[] roomSupportedCodecs) {
        Log.D(TAG, "updateRoomCodecsFrom");
        // Clearing first makes the stored list an exact copy of the latest room response, with no
        // entries carried over from an earlier one.
        roomCodecInfoList.clear();
        for(VideoCodecInfo videoCodecInfo : roomSupportedCodecs) {
            roomCodecInfoList.add(videoCodecInfo);
        }
    }

    private void addDebugMsg(String msg) {
        Log.W("debug", TAG + ":" + msg);
    }

}
