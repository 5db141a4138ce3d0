/*
 * Java-side bridge to a native circle-event (periodic statistics) reporter, keyed by a stream key
 * string. Callers start reporting with an RTCCSStatTimerGeneratorConfig, then query or feed data
 * for the same key, and stop it with that key. The nested classes are plain field holders that
 * cross the native boundary. The two static checks read the flag snapshot kept by RTCCSEngine, so
 * they only reflect gray config after RTCCSEngine.initConfig has run.
 */
package com.alipay.mobile.artvc.crossplatform.api;

import java.util.Map;

public class RTCCSCircleEventStatReportAdapter {
    private static final String TAG = "[Crossplatform] RTCCSCircleEventStatReportAdapter";
    /**
     * Statistics snapshot returned by nativeGetItemsForStatisticsData; rates, durations and
     * bandwidth are doubles, most quality figures are preformatted strings, and the packet, byte
     * and RTT counters are longs.
     */
    public static class RTCCSStatisticsData{
        public String callId;
        public  double audioLossRate;
        public  String videoRecvResolution;
        public  String videoRecvFps;
        public  String audioRecvBitrate;
        public  String videoSendResolution;
        public  String videoSendFps;
        public  String audioSendBitrate;
        public  String videoEncodeType;
        public  String totalRecvBitrate;
        public  String totalSendBitrate;
        public  double callDuration;
        public  String localIp;
        public  String remoteIp;
        public  boolean isP2P;
        public  String rvFirstFrameResolution;
        public Map<String, String> encryptInfo;
        public  double videoLossRate;
        public  double googBwePacketLostRate;
        public  double availableSendBwe;
        public String codecImplementationName;
        public long recvAudioPackgs;
        public long recvAudioBytes;
        public long recvVideoPackgs;
        public long recvVideoBytes;
        public long sentAudioPackgs;
        public long sentAudioBytes;
        public long sentVideoPackgs;
        public long sentVideoBytes;
        public long sentMinRtt;
        public long sentMaxRtt;
    }
    /**
     * One peer-connection report entry; an array of these is handed to
     * nativeParsePeerConnectionReports together with the request timestamp.
     */
    public static class RTCCSPeerConnectionStatData{
        public String reportId;
        public String reportType;
        public double timestamp;
        public Map<String, String> statData;
    }
    /**
     * Timer settings for nativeStartCircleEventReportWithConfiguration; the int fields start at 0
     * unless the caller sets them, while both report switches start true.
     */
    public static class RTCCSStatTimerGeneratorConfig {

        public int rpcInterval1;
        public int sampleInterval1;
        public int rpcInterval2;
        public int sampleInterval2;

        public int firstTimerLength;
        public int totalTimerLength;
        public boolean enableReport = true;
        public boolean enableReport_hangup = true;
    }
    /**
     * The streamKey given here is the key that stop and the query methods must use for the same
     * stream.
     */
    public native void nativeStartCircleEventReportWithConfiguration(String streamKey, boolean isAudioCall, RTCCSStatTimerGeneratorConfig config);
    public native void nativeStopCircleEventReport(final String streamKey);
    public native  RTCCSStatisticsData nativeGetItemsForStatisticsData(final String streamKey);
    public native  String nativeStatsString(final String streamKey);
    public native double  nativeGetAvailableSendBw(final String streamKey);
    public native void nativeParsePeerConnectionReports(final String streamKey, final RTCCSPeerConnectionStatData[] stats, final long requestTimestamp);

    /**
     * True only when the gray switch is on and cross-platform circle logging is enabled; with the
     * default snapshot (switch off) it returns false.
     */
    public static boolean useCrossPlatformCircleEventReport() {
        return RTCCSEngine.sharedConfig().isSwitchOn && RTCCSEngine.sharedConfig().useCrossPlatformCircleEventLoggerProccessor;
    }
    /**
     * Does not consult isSwitchOn: it is true only for circle mode 1 (cross-platform on, native
     * off); mode 2 enables both and so yields false.
     */
    public static boolean onlyUseCrossPlatformCircleEventReport() {
        return RTCCSEngine.sharedConfig().useCrossPlatformCircleEventLoggerProccessor && !RTCCSEngine.sharedConfig().useNativePlatformCircleEventLoggerProccessor;
    }
    public void parsePeerConnectionReports(final String streamKey, final RTCCSPeerConnectionStatData[] stats, final long requestTimestamp) {
         nativeParsePeerConnectionReports(streamKey, stats, requestTimestamp);
    }
}
