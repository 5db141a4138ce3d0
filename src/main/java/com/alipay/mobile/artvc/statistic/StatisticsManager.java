/*
 * Collects call statistics from stats reports and turns them into periodic JSON quality samples
 * and end-of-call summaries. The parsers (parseValueWithSSRC, parseSelectChannelValues,
 * parseVideoBweInfo, parseValueWithSelectCandidatePairId) store the latest values in fields.
 * getCallStatistic reads those fields into one sample and drains the history lists and stutter
 * buffers. Two handler runnables batch the samples into messages with what 1025, and call timing
 * goes out once with what 1024. setConfig must run before startReport, and stopReport cancels the
 * runnables. When the cross-platform adapter is enabled, reports and configuration are also
 * forwarded to it; in its exclusive mode the runnables are never created.
 */
package com.alipay.mobile.artvc.statistic;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.client.PeerConnectionClient;
import com.alipay.mobile.artvc.crossplatform.api.RTCCSCircleEventStatReportAdapter;
import com.alipay.mobile.artvc.crossplatform.spi.RTCCSSignalCircleRemoteLogSPIProviderImpl;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utils.InfoManager;
import com.alipay.mobile.artvc.utils.ToolSet;
import com.alipay.mobile.artvc.websocket.ProtocolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.elsavia.StatsReport;
import org.elsavia.audio.AudioStatistics;
import org.elsavia.audio.WebRtcAudioRecord;

/**
 * T is only carried along: the constructor stores extraInfo, and every ReportInfo this class sends
 * gets a copy of it without change.
 */
public class StatisticsManager<T> {
    /**
     * Passed to every cross-platform reporter call (start in setConfig, parse, stop), so it must
     * be set before setConfig when that reporter exists.
     */
    public String          streamId            = null;
    public Boolean         enableVideo         = null;
    // Peer stats.
    private BitrateStatics mAudioRecvBitrate   = new BitrateStatics();
    /**
     * Each direction and media has its own BitrateStatics. Each one is fed a cumulative byte count
     * with the report timestamp, so rate histories never mix. The two total instances are fed from
     * candidate-pair bytes in parseSelectChannelValues.
     */
    private BitrateStatics mAudioSentBitrate   = new BitrateStatics();
    private BitrateStatics mVideoRecvBitrate   = new BitrateStatics();
    private BitrateStatics mVideoSentBitrate   = new BitrateStatics();
    private BitrateStatics mTotalRecvBitrate   = new BitrateStatics();
    private BitrateStatics mTotalSentBitrate   = new BitrateStatics();

    /**
     * One instance serves both video paths. The receive path calls calAvgQpSum(framesDecoded, 0)
     * and the send path calls calAvgQpSum(framesEncoded, qpSum), so both share whatever history it
     * keeps.
     */
    private QpSumStatics   mQpSumStatics       = new QpSumStatics();

    /**
     * Wall-clock milliseconds. startEstablishConnecting, EndEstablishConnecting and
     * conferenceDisconnectiong set them, and resetTimeCostData zeroes them.
     */
    private long           connectStart        = 0;
    private long           connectEnd          = 0;
    /**
     * reportVideoCallOverallStatistics compares this case-insensitively with "connected" to choose
     * between the success layout and the failure layout.
     */
    private String         connectEndType      = null;             // 失败，连接上了

    /**
     * Read only in the connected layout of the overall report, where totalCostTime is
     * conferenceEnd minus connectEnd.
     */
    private long           conferenceEnd       = 0;
    private String         conferenceEndType   = null;             // 失败，连接上了

    // 音频接收
    private long           audioRecvPackets    = 0;
    /**
     * Receive-side audio counters are cumulative values from the last report. The next report
     * subtracts them to get per-interval packet loss.
     */
    private long           audioRecvBytes      = 0;
    private int            audioRecvBytesRate  = 0;
    private long           audioRecvPacketsLost = 0;
    private String         audioRecvSSRC       = null;
    private String         audioRecvCodecName  = null;
    private String         audioRecvCurrentDelay = null;
    private String         audioRecvJitterBufferMs = null;
    /**
     * Written from any receive-side ssrc report that carries googRtt, whatever its mediaType.
     */
    private int            audioRecvGoogRtt    = 0;
    /**
     * Parallel lists filled outside this class, where entry i of the timestamps pairs with entry i
     * of the durations. getCallStatistic reports and clears them only when their sizes match and
     * are nonzero. generateLogCommonParams clears them only in exclusive cross-platform mode.
     */
    public ArrayList<Long> audioTrackCatonTimestamp = new ArrayList<>();
    public ArrayList<Long> audioTrackCatonDurationMs = new ArrayList<>();
    public long lastAudioTrackFrameMs = 0;
    /**
     * Four parallel lists indexed together. getCallStatistic clears all four after every
     * publish-side sample, even when their sizes did not match and nothing was reported.
     */
    public ArrayList<Long> audioRecordCatonTimestamp = new ArrayList<>();
    public ArrayList<Long> audioRecordCatonDurationMs = new ArrayList<>();
    public ArrayList<Long> audioRecordCatonConflict = new ArrayList<>();
    public ArrayList<Long> audioRecordCatonFgbg = new ArrayList<>();
    public long lastAudioRecordFrameMs = 0;
    /**
     * Echo metrics are written from any send-side ssrc report that carries them. ssrcAudioSend
     * reports them as strings.
     */
    private float           googResidualEchoLikelihood = 0;
    private float           googResidualEchoLikelihoodRecentMax = 0;
    private float           googEchoCancellationReturnLoss = 0;
    private float           googEchoCancellationReturnLossEnhancement = 0;
    private String           googAudioProcessingConfig = "";

    /**
     * Loss for the interval between two receive-audio reports, computed by divide from the change
     * in lost packets and the change in received packets.
     */
    private float          audioRecvLostRate   = 0;
    private float          audioRecvtotalAudioEnergy  = 0;
    public static final String SRTP_CIPHER_KEY_STR = "srtpCipher";
    public static final String SRTP_SEND_MASTER_KEY_STR = "srtpSendMasterKey";
    public static final String SRTP_SEND_SALT_KEY_STR = "srtpSendSaltKey";
    public static final String SRTP_RECV_MASTER_KEY_STR = "srtpRecvMasterKey";
    public static final String SRTP_RECV_SALT_KEY_STR = "srtpRecvSaltKey";
    /**
     * Set from each receive-audio report. A report without voiceDecibel stores the parser's -44444
     * placeholder. getRealTimeStatisticReport exposes it as recvAudioDecibel.
     */
    private float audioRecvVoiceDecibel = 0;
    private float audioRecvgoogSpeechExpandRate = 0;
    private float audioRecvgoogPreemptiveExpandRate = 0;
    private float audioRecvgoogAccelerateRate = 0;
    private float audioRecvgoogExpandRate = 0;
    
    /**
     * These receive-side jitter-buffer and decoding counters are written inside the parse loop
     * whenever their key appears, without waiting for mediaType.
     */
    private int audioRecvgoogPreferredJitterBufferMs = 0;
    private int audioRecvgoogDecodingPLC = 0;
    private int audioRecvgoogDecodingNormal = 0;
    private int audioRecvgoogDecodingMuted = 0;
    private int audioRecvgoogDecodingCNG = 0;
    private int audioRecvgoogDecodingPLCCNG = 0;

    // audio send
    private long           audioSendPackets    = 0;
    /**
     * Shares the parse locals with video send; mediaType decides which group a send report
     * updates.
     */
    private long           audioSendBytes      = 0;
    private int            audioSendBytesRate  = 0;
    private String         audioSendSSRC       = null;
    private String         audioSendCodecName  = null;
    private String         audioSendRtt        = null;
    private long           audioSendPacketsLost = 0;
    private float          audioSendLostRate   = 0;
    private float          audioSendtotalAudioEnergy  = 0;

    // 视频接收
    private long           videoRecvPackets    = 0;
    /**
     * Cumulative receive-video counters from the previous report. They are the baseline for the
     * next loss-rate delta.
     */
    private long           videoRecvBytes      = 0;
    private int            videoRecvBytesRate  = 0;
    private long           videoRecvPacketsLost = 0;
    private String         videoRecvSSRC       = null;
    private String         videoRecvCodecName  = null;
    private String         videoRecvCodecImplName  = null;
    private String         videoRecvCodecHardwareAccelerated  = null;
    private String         videoRecvResolution = null;
    private String         videoRecvFPS        = null;
    private String         videoRecvCurrentDelayMs = null;
    private String         videoRecvJitterBufferMs = null;
    private String         videoRecvRenderDelayMs  = null;
    private String         videoRecvDecodeMs   = null;
    private String         videoRecvFrameRateDecode = null;
    private String         videoRecvFrameRateOutput = null;
    private String         videoRecvNacksSent  = null;
    private String         videoRecvFirsSent   = null;
    private String         videoRecvPlisSent   = null;
    /**
     * Per-interval loss fraction. For example, a change of 6 lost packets over 200 received
     * packets gives 0.03.
     */
    private float          videoRecvLostRate   = 0;
    private float          videoRecvQP         = 0;
    private String         videoRecvTimingFrameInfo = null;
    /**
     * Average QP from mQpSumStatics, computed with framesDecoded and a zero qp sum.
     */
    private float         videoRecvAVGQP      = 0;

    // 视频发送
    private long           videoSendPackets    = 0;
    /**
     * Last cumulative bytesSent of the video send ssrc. The rate itself comes from
     * mVideoSentBitrate.
     */
    private long           vidoeSendBytes      = 0;
    private int            videoSendBytesRate  = 0;
    private String         videoSendCodecImplName  = null;
    private String         videoSendCodecHardareAccelerated = null;
    private String         videoSendAvgEncodeMs= null;
    private String         videoSendRtt        = null;
    private String         videoSendResolution = null;
    private String         videoSendFPS        = null;
    private String         videoSendInputFPS   =null;
    private String         videoSendSSRC       = null;
    private String         videoSendCodecName  = null;
    private float         videoSendAVGQP      = 0;
    private long           videoSendPacketsLost = 0;
    private float          videoSendLostRate   = 0;
    /**
     * Raw strings from the send report, copied into ssrcVideoSend as they are.
     */
    private String         videoSendBandwidthLimitedResolution = null;
    private String         videoSendCpuLimitedResolution = null;
    private int            videoSendAdaptationChanges = 0;
    private int            videoSendhugeFramesSent = 0;
    private int            videoSendNacksReceived = 0;
    private int            videoSendFirsReceived = 0;
    private int            videoSendPlisReceived = 0;

    /**
     * localIP and remoteIP keep the first nonempty address seen until resetData nulls them. The
     * other candidate fields are overwritten by every report.
     */
    private String         localIP             = null;
    private String         remoteIP            = null;
    private String         localCandidateType  = null;
    private String         remoteCandidateType = null;
    private String         readable            = null;
    private String         writable            = null;

    /**
     * Bitrates from the candidate-pair byte counters. sendRtt keeps its last good value when
     * googRtt fails to parse.
     */
    private int            totalRecvBytesRate  = 0;
    private int            totalSendBytesRate  = 0;
    private int            sendRtt             = 0;

    /**
     * Stored as the raw string. isBandwidthLow, isBandwidthEnough, getCurrentAvailableWidth and
     * getCallStatistic each parse it again with Integer.parseInt, and a null value counts as 0.
     */
    private String         availableSendBandwidth = null;
    private String         actualEncBitrate       = null;
    private String         targetEncBirate        = null;
    private String         retransmitBitrate      = null;
    private String         transmitBitrate        = null;
    /**
     * Holds "" when there is no CpuMonitor, and null after resetData until recordCpuUsage runs
     * again.
     */
    private String         cpuUsage               = null;

    // bandwidth estimation.
    private int            bucketDelay            = 0;
    /**
     * A loss fraction scaled by 256: 64 stands for 0.25 when divided by 256 in parseVideoBweInfo
     * and getCallStatistic.
     */
    private int            bwePacketLostRateQ8    = 0;
    private int            targetSendBandwidth    = 0;
    private int            recvRembBps            = 0;
    private int            bweAlgorithmDelayMs    = 0;
    private int            bweRoundTripTimeMs     = 0;
    /**
     * One entry is appended per BWE value parsed. getCallStatistic empties these lists, and only
     * for publish streams, so each sample carries the values seen since the previous sample.
     */
    private ArrayList<Integer> availableSendBandwidthList = new ArrayList<Integer>();
    private ArrayList<Integer> targetEncBirateList = new ArrayList<Integer>();
    private ArrayList<Float> bwePacketLostRateList = new ArrayList<Float>();
    private ArrayList<Integer> bweRoundTripTimeMsList = new ArrayList<Integer>();
    private ArrayList<Integer> recvRembBpsList = new ArrayList<Integer>();

    /**
     * Set by startReport and cleared by stopReport. It only guards against a second start.
     */
    private boolean        isStarted           = false;

    /**
     * Static, so every instance shares these values. The last parsed report wins.
     */
    static public String              route         = "";
    static public String              selectedCandidatePairId = "";

    static private final String       TAG                 = "StatisticsManager";
    /**
     * Carries every outgoing message (what 1024 and 1025) and runs both sampling runnables, so all
     * report building happens on its thread.
     */
    private HandlerWrapper            transferHandler     = null;
    private PeerConnectionClient.PeerConnectionParameters  peerParams          = null;
    private QualityReport             reportConfig        = null;
    /**
     * The number of step-one batches still to send. Only setConfig sets it and only
     * stepOneRunnable decrements it, so a restart without setConfig continues from the remaining
     * count.
     */
    private int                       stepOneCount        = 0;
    /**
     * The number of samples per batch in each phase, from divideExactly in setConfig. A value of 0
     * makes every run send a batch.
     */
    private int                       stepOneSampleCount  = 0;
    private int                       stepTwoSampleCount  = 0;
    private HandlerWrapper.HandlerWrapperRunnable    stepOneRunnable     = null;
    private HandlerWrapper.HandlerWrapperRunnable    stepTwoRunnable     = null;
    /**
     * Shared buffer for both runnables. It is created lazily and cleared after each batch is sent.
     * Samples still pending when stopReport runs stay in it and go out with the next batch.
     */
    private JSONArray                 jsonArray           = null;
    public  static final String       CHANNEL_AUDIO_KEY_STR           = "Channel-audio-";
    public  static final String       LOCAL_ADD_KEY_STR               = "googLocalAddress";
    public  static final String       REMOTE_ADD_KEY_STR              = "googRemoteAddress";
    public  static final String       ACTIVE_CONNNECTION_KEY_STR      = "googActiveConnection";
    public  static final String       ROUTE_KEY_STR                   = "googLocalCandidateType";
    private T                         extraInfo                       = null;
    public  static final String       VIDEOBWE_TYPE_KEY_STR           = "VideoBwe";
    public  static final String       SEND_BANDWIDTH_KEY_STR          = "googAvailableSendBandwidth";
    public  static final String       ACTUAL_ENC_BITERATE_KEY_STR     = "googActualEncBitrate";
    public  static final String       SENDT_RTT_KEY_STR               = "googRtt";
    public  static final String       SSRC_KEY_STR                    = "ssrc";
    public  static final String       CANDIDATE_PAIR_KEY_STR          = "googCandidatePair";
    public  static final String       SELECT_CD_ID_KEY_STR            = "selectedCandidatePairId";
    public static final String        KEY_SRTP_CIPHER = "srtpCipher";
    public static final String        KEY_SRTP_RECV = "recvMasterSalt";
    public static final String        KEY_SRTP_SEND = "sendMasterSalt";
    public static final String        KEY_CODEC_SEND_AUDIO = "audioSendCodec";
    public static final String        KEY_CODEC_RECV_AUDIO = "audioRecvCodec";
    public static final String        KEY_CODEC_SEND_VIDEO = "videoSendCodec";
    public static final String        KEY_CODEC_RECV_VIDEO = "videoRecvCodec";
    public static final String        VIDEO_CODEC_IMPL_NAME = "codecImplementationName";
    public static final String        VIDEO_CODEC_HARDWARE_ACCELERATED_NAME = "codecHardwareAccelerated";

    public static final String        KEY_SSRC_SEND_AUDIO = "audioSendSrrc";
    public static final String        KEY_SSRC_RECV_AUDIO = "audioRecvSrrc";
    public static final String        KEY_SSRC_SEND_VIDEO = "videoSendSrrc";
    public static final String        KEY_SSRC_RECV_VIDEO = "videoRecvSrrc";
    
    public static final String        KEY_STATS_AUDIO_CURRENT_DEALY = "audioCurrentDelayMs";
    public static final String        KEY_STATS_VIDEO_INPUT_FPS = "encodeInputFps";
    public static final String        KEY_STATS_VIDEO_SEND_BITRATE = "videoSendBitrate";
    public static final String        KEY_STATS_VIDEO_RECV_BITRATE = "videoRecvBitrate";
    public static final String        KEY_STATS_VIDEO_ENCODE_BITRATE = "actualEncBitrate";
	public static final String        KEY_STATS_VIDEO_AVGQP = "avgQP";
    public static final String        KEY_STATS_CPU_USAGE= "CPU";
    
    
    /**
     * Chooses which sections getCallStatistic builds: VideoBwe and the send ssrcs when true, the
     * receive ssrcs when false.
     */
    private boolean                   isPublishStream     = false;

    /**
     * Shared by isBandwidthLow and isBandwidthEnough, which update it under different rules, so
     * the order in which they are called changes their answers.
     */
    private int lastAvailableBandwidth = 0;
    /**
     * Thresholds are compared with the raw googAvailableSendBandwidth value: 200*1024 = 204800 and
     * 300*1024 = 307200.
     */
    private int BANDWIDTH_LOW = 200*1024;
    private int BANDWIDTH_ENOUGH = 300*1024;
    private int currentBandwidth  = 800*1024;
    private int step = 20*1024;
    
    private CpuMonitor mCpuMonitor = null;
    /**
     * Set by both receive and send reports. A send report without a frame size can therefore build
     * its resolution from receive values, and the reverse.
     */
    public int vHeight = 0;
    public int vWidth = 0;
    /**
     * Changed only by nonzero heights and widths, so they keep the last real send size for
     * getRealTimeStatisticReport.
     */
    public int vWidthSend = 0;
    public int vHeightSend = 0;
    /**
     * Keyed by stutter timestamp. A repeated timestamp overwrites the earlier duration, and
     * iteration follows HashMap order, not time order.
     */
    private Map<Long, Long> videoStutterInfoMap = new HashMap<>();
    private long lastVideoRenderTimestamp = 0L;
    
    /**
     * Send-side video counters are written from any send report that carries the key and reported
     * as the latest cumulative value, not as a delta.
     */
    private int senderArqEnabled = 0;
    private long senderArqRecvSum = 0L;
    private long senderArqBeforeSum = 0L;
    private long senderArqAfterSum = 0L;
    private long senderArqPacerSum = 0L;
    private double senderFecArrivalRate = 0.0f;
    private long senderFecMediaPacketsSum = 0L;
    private long senderFecPacketsSum = 0L;

    /**
     * Receive-side counters are written from any receive report that carries the key and reported
     * as the latest cumulative value.
     */
    private int receiverArqEnable = 0;
    private long receiverReceivedSeqSum = 0L;
    private long receiverArqOutOfOrderSum = 0L;
    private long receiverArqOutOfOrderNoNackSum = 0L;
    private long receiverArqOutOfOrderRecoveredSum = 0L;
    private long receiverArqOutOfOrderRecoveredNoNackSum = 0L;
    private long receiverArqOutOfOrderAverageDelayMs = 0L;
    private long receiverArqOutOfOrderMaxDelayMs = 0L;

    private int googAdaptationChangesCpu = 0;
    private int googAdaptationChangesQuality = 0;
    private int googCpuLimitedPercent = 0;
    private int googQualityLimitedPercent = 0;
    private int googEncodeUsagePercent = 0;
    private long receiverFecPacketsSum = 0;
    private long receiverFecRecoverSuccessPacketsSum = 0;
    private long receiverFecRecoverFailedPacketsSum = 0;
    private float googSecondaryDecodedRate = 0.0f;
    private float googSecondaryDiscardedRate = 0.0f;
    private int googInterruptionCounter = 0;
    private int googInterruptionDurationMs = 0;

    /**
     * Null unless useCrossPlatformCircleEventReport was true at construction. Every forwarding
     * call checks it for null first.
     */
    private RTCCSCircleEventStatReportAdapter csStatReporter;

    /**
     * The flags are read once here, so three modes are fixed for the instance's life: legacy only,
     * both paths, or cross-platform only, which has no runnables.
     */
    public StatisticsManager(HandlerWrapper handler, PeerConnectionClient.PeerConnectionParameters params, T extra, CpuMonitor cpuMonitor, boolean isPublishStream) {
        transferHandler = handler;
        peerParams = params;
        mCpuMonitor = cpuMonitor;
        extraInfo = extra;
        this.isPublishStream = isPublishStream;
        if (RTCCSCircleEventStatReportAdapter.useCrossPlatformCircleEventReport()) {
            csStatReporter = new RTCCSCircleEventStatReportAdapter();
        }
        if (!RTCCSCircleEventStatReportAdapter.onlyUseCrossPlatformCircleEventReport()) {
            // Skipped in exclusive mode, which leaves stepOneRunnable and stepTwoRunnable null;
            // startReportTask and stopReport both check for that.
            initRunnables();
        }
    }
    
    /**
     * Starts the legacy sampling cycle once. It needs a prior setConfig, which also set the step
     * counts used by the runnables.
     */
    public void startReport(){
    	Log.I(TAG, "startReport");
    	if(isStarted){
    		return ;
    	}

        // 如果不配置采集参数，不开启上报
        if (null == reportConfig) {
            return;
        }

    	// Clears the cached values of the previous session so the first sample does not report
    	// stale rates or addresses.
    	resetData();
    	isStarted = true;

    	startReportTask();
    }
    
    /**
     * synchronized together with uploadStatisticOnDemand so the callbacks are not removed and
     * reposted at the same time. Calling it while not started is harmless.
     */
    public synchronized void stopReport(){
    	Log.I(TAG, "stopReport");
        isStarted = false;
        if (null != csStatReporter) {
            csStatReporter.nativeStopCircleEventReport(streamId);
        }
        if(null != stepOneRunnable){
            // Removes both runnables because the cycle may be in either phase. stepTwoRunnable
            // exists whenever stepOneRunnable does.
            transferHandler.removeCallbacks(stepOneRunnable);
            transferHandler.removeCallbacks(stepTwoRunnable);
    	}
    }

    /**
     * Called from outside; entries wait here until getCallStatistic or, in exclusive mode,
     * generateLogCommonParams drains them.
     */
    public void updateVideoStutterInfo(long timestamp, long durationMs) {
        videoStutterInfoMap.put(timestamp, durationMs);
    }

    public void updateVideoRenderTimestamp(long timestamp) {
        lastVideoRenderTimestamp = timestamp;
    }
    
    /**
     * Stops the cross-platform cycle and jumps the legacy cycle straight into step two. The posted
     * run adds one sample and sends a batch only if jsonArray has reached stepTwoSampleCount, then
     * keeps rescheduling itself.
     */
    public synchronized void uploadStatisticOnDemand(){
        if (null != csStatReporter) {
            csStatReporter.nativeStopCircleEventReport(streamId);
        }
    	if(null != stepTwoRunnable){
            transferHandler.removeCallbacks(stepOneRunnable);
            transferHandler.removeCallbacks(stepTwoRunnable);
        	transferHandler.post(stepTwoRunnable);
    	}
    }
    
    /**
     * config must be non-null: it is read here for the cross-platform timer and for the step
     * counts. The cross-platform report starts now, not in startReport.
     */
    public void setConfig(QualityReport config){
    	Log.I(TAG, "setConfig, " + config);
    	reportConfig = config;

        if (null != csStatReporter) {
            RTCCSCircleEventStatReportAdapter.RTCCSStatTimerGeneratorConfig cConfig = new RTCCSCircleEventStatReportAdapter.RTCCSStatTimerGeneratorConfig();
            cConfig.enableReport = true;
            // The first timer covers the step-one window. For example, step1StartTime 0 and
            // step2StartTime 60 give 60.
            cConfig.firstTimerLength = config.step2StartTime - config.step1StartTime;
            cConfig.rpcInterval1 = config.interval1;
            cConfig.rpcInterval2 = config.interval2;
            cConfig.sampleInterval1 = config.sampleInterval1;
            cConfig.sampleInterval2 = config.sampleInterval2;
            cConfig.totalTimerLength = config.totalTimerLength;
            csStatReporter.nativeStartCircleEventReportWithConfiguration(streamId, isPublishStream, cConfig);
        }

        if (RTCCSCircleEventStatReportAdapter.onlyUseCrossPlatformCircleEventReport()) {
            return;
        }
    	// The number of batches in step one. For example, a 60 window with interval1 10 gives 6;
    	// divideExactly returns the window itself when interval1 is 0.
    	stepOneCount = (int)divideExactly(config.step2StartTime - config.step1StartTime, config.interval1);
		// Samples per batch. For example, interval1 10 with sampleInterval1 2 gives 5, so each
		// step-one batch holds 5 samples taken 2 seconds apart.
		stepOneSampleCount = (int)divideExactly(config.interval1, config.sampleInterval1);
		stepTwoSampleCount = (int)divideExactly(config.interval2, config.sampleInterval2);
    }
    
    /**
     * Converts the reports into adapter records only when the cross-platform reporter exists;
     * otherwise nothing happens. In that case report must be non-null.
     */
    public void parseValueWithSSRCArray(org.elsavia.StatsReport[] report){
        if (null != csStatReporter) {
            int len = report.length;
            RTCCSCircleEventStatReportAdapter.RTCCSPeerConnectionStatData[] statDataArray = new RTCCSCircleEventStatReportAdapter.RTCCSPeerConnectionStatData[len];
            for(int i = 0; i < len; i++) {
                org.elsavia.StatsReport r = report[i];
                RTCCSCircleEventStatReportAdapter.RTCCSPeerConnectionStatData d = new RTCCSCircleEventStatReportAdapter.RTCCSPeerConnectionStatData();
                d.reportId = r.id;
                d.reportType = r.type;
                d.timestamp = r.timestamp;
                // Value names become map keys, so a name repeated within one report keeps only its
                // last value.
                Map<String, String> values = new HashMap<String, String>();
                for (org.elsavia.StatsReport.Value v : r.values) {
                    values.put(v.name, v.value);
                }
                d.statData = values;
                statDataArray[i] = d;
            }
            // -1 tells the adapter that there is no CpuMonitor.
            long cpuUsage = null == mCpuMonitor ? -1 : mCpuMonitor.getCpuUsageCurrent();
            csStatReporter.parsePeerConnectionReports(streamId, statDataArray, cpuUsage);
        }
    }

    /**
     * Updates the cached ssrc fields from one report. Non-ssrc types are ignored. Numeric values
     * go through parseInt or parseFloat unguarded, so a malformed value throws
     * NumberFormatException and leaves only the fields set before it updated.
     */
    public void parseValueWithSSRC(org.elsavia.StatsReport report){
		if(null != report.type && report.type.equalsIgnoreCase("ssrc")){
			// report.id must be non-null. An id containing both "recv" and "send" is treated as
			// receive because this test runs first; an id with neither is ignored.
			if(report.id.contains("recv")){	    			
				// 接收
	    		org.elsavia.StatsReport.Value[] values = report.values;
	    		String tempRecvSSRC = null;
	    		String videoRecvFPS = null;
	    		// -1 marks a counter that is missing from this report. It is stored and used in
	    		// the deltas unchanged.
	    		long videoRecvPackets = -1;
	    		long videoRecvBytes = -1;
	    		long tempVideoPacketsLost = -1;
	    		String currentDelayMs = null;
                String jitterBufferMs = null;
                // null while the report carries no mediaType
                Boolean isVideo = null;
                // Placeholder kept when the report has no voiceDecibel; it is what
                // audioRecvVoiceDecibel receives.
                float voiceDecibel = -44444.0f;
				String videoRecvCodecName = null;
				String decodeMs = null;
	    		// Holds the framesDecoded count, which is passed to calAvgQpSum.
	    		int decodeTime = 0;
	    		String videoRecvCodecImplName = null;
	    		String videoRecvCodecHardwareAccelerated = null;
	    		String videoRecvRenderDelayMs = null;
	    		String videoRecvTimingFrameInfo = null;
                String videoRecvFrameRateOutput = null;
	    		String videoRecvFrameRateDecode = null;
	    		String videoRecvNacksSent = null;
	    		String videoRecvFirsSent = null;
	    		String videoRecvPlisSent = null;

				float totalAudioEnergy=0; 
	    		 for(int i = 0; i < values.length; ++i){
	    			 org.elsavia.StatsReport.Value value = values[i];

	    			 if("mediaType".equalsIgnoreCase(value.name)){
	    				 // Any mediaType other than "audio" in any letter case, including
	    				 // unexpected strings, counts as video.
	    				 isVideo = !"audio".equalsIgnoreCase(value.value);
	    			 }else if("bytesReceived".equalsIgnoreCase(value.name)){
	    				 videoRecvBytes = Long.parseLong(value.value);
	    			 }else if("packetsReceived".equalsIgnoreCase(value.name)){
	    				 videoRecvPackets = Long.parseLong(value.value);
	    			 }else if("packetsLost".equalsIgnoreCase(value.name)){
	    				 tempVideoPacketsLost = Long.parseLong(value.value);
	    			 }else if("googFrameHeightReceived".equalsIgnoreCase(value.name)){
	    				 // Written straight into the shared fields during the loop, even for an
	    				 // audio report that happens to carry these keys.
	    				 vHeight = Integer.parseInt(value.value);
	    			 }else if("googFrameWidthReceived".equalsIgnoreCase(value.name)){
	    				 vWidth = Integer.parseInt(value.value);
	    			 }else if("googFrameRateReceived".equalsIgnoreCase(value.name)){
	    				 videoRecvFPS = value.value;
	    			 }else if("googCodecName".equalsIgnoreCase(value.name)){
	    				 videoRecvCodecName = value.value;
					 }else if("codecImplementationName".equalsIgnoreCase(value.name)){
						 videoRecvCodecImplName = value.value;
					 }else if("codecHardwareAccelerated".equalsIgnoreCase(value.name)){
						 videoRecvCodecHardwareAccelerated = value.value;
					 }else if("ssrc".equalsIgnoreCase(value.name)){
	    				 tempRecvSSRC = value.value;
	    			 }else if("googCurrentDelayMs".equalsIgnoreCase(value.name)){
	    				 currentDelayMs = value.value;
	    			 }else if("googJitterBufferMs".equalsIgnoreCase(value.name)){
	    				 jitterBufferMs = value.value;
	    			 }else if("googRenderDelayMs".equalsIgnoreCase(value.name)){
	    				 videoRecvRenderDelayMs = value.value;
	    			 }else if("googDecodeMs".equalsIgnoreCase(value.name)){
	    				 decodeMs = value.value;
	    			 }else if("googFrameRateDecoded".equalsIgnoreCase(value.name)){
	    				 videoRecvFrameRateDecode = value.value;
	    			 }else if("googFrameRateOutput".equalsIgnoreCase(value.name)){
	    				 videoRecvFrameRateOutput = value.value;
                    }else if("googNacksSent".equalsIgnoreCase(value.name)){
	    				 videoRecvNacksSent = value.value;
	    			 }else if("googFirsSent".equalsIgnoreCase(value.name)){
	    				 videoRecvFirsSent = value.value;
	    			 }else if("googPlisSent".equalsIgnoreCase(value.name)){
	    				 videoRecvPlisSent = value.value;
	    			 }else if("framesDecoded".equalsIgnoreCase(value.name)){
						 decodeTime = Integer.parseInt(value.value);
	    			 }else if("googTimingFrameInfo".equalsIgnoreCase(value.name)){
	    				 videoRecvTimingFrameInfo = value.value;
	    			 }else if("totalAudioEnergy".equalsIgnoreCase(value.name)){
	    				 totalAudioEnergy =  Float.parseFloat(value.value);
	    			 }else if("voiceDecibel".equalsIgnoreCase(value.name)){
	    				 voiceDecibel = Float.parseFloat(value.value);
	    			 }else if("googRtt".equalsIgnoreCase(value.name)){
                        // The fields from here to the end of the chain are written the moment
                        // their key appears, so they change even when mediaType is missing.
                        audioRecvGoogRtt = Integer.parseInt(value.value);
                    }
	    			 else if("googSpeechExpandRate".equalsIgnoreCase(value.name)){
	    				 audioRecvgoogSpeechExpandRate = Float.parseFloat(value.value);
	    			 }else if("googPreemptiveExpandRate".equalsIgnoreCase(value.name)){
	    				 audioRecvgoogPreemptiveExpandRate = Float.parseFloat(value.value);
	    			 }else if("googAccelerateRate".equalsIgnoreCase(value.name)){
	    				 audioRecvgoogAccelerateRate = Float.parseFloat(value.value);
	    			 }else if("googExpandRate".equalsIgnoreCase(value.name)){
	    				 audioRecvgoogExpandRate = Float.parseFloat(value.value);
	    			 }else if("googPreferredJitterBufferMs".equalsIgnoreCase(value.name)) {
	    				 audioRecvgoogPreferredJitterBufferMs = Integer.parseInt(value.value);
                    }else if("googDecodingPLC".equalsIgnoreCase(value.name)) {
                        audioRecvgoogDecodingPLC = Integer.parseInt(value.value);
                    }else if("googDecodingNormal".equalsIgnoreCase(value.name)) {
                        audioRecvgoogDecodingNormal = Integer.parseInt(value.value);
                    }else if("googDecodingMuted".equalsIgnoreCase(value.name)) {
                        audioRecvgoogDecodingMuted = Integer.parseInt(value.value);
                    }else if("googDecodingCNG".equalsIgnoreCase(value.name)) {
                        audioRecvgoogDecodingCNG = Integer.parseInt(value.value);
                    }else if("googDecodingPLCCNG".equalsIgnoreCase(value.name)) {
                        audioRecvgoogDecodingPLCCNG = Integer.parseInt(value.value);
                    } else if ("googVideoRecvNackOptimizationEnable".equalsIgnoreCase(value.name)) {
                        receiverArqEnable = Integer.parseInt(value.value);
                    }
	    			 else if("googVideoNackSendReceivedSeqSum".equalsIgnoreCase(value.name)) {
	    			 	receiverReceivedSeqSum = Long.parseLong(value.value);
                    } else if ("googVideoNackSendOutOfOrderSeqSum".equalsIgnoreCase(value.name)) {
                        receiverArqOutOfOrderSum = Long.parseLong(value.value);
                    } else if ("googVideoNackSendOutOfOrderNoNackSeqSum".equalsIgnoreCase(value.name)) {
                        receiverArqOutOfOrderNoNackSum = Long.parseLong(value.value);
                    } else if ("googVideoNackSendOutOfOrderRecoveredSeqSum".equalsIgnoreCase(value.name)) {
                        receiverArqOutOfOrderRecoveredSum = Long.parseLong(value.value);
                    } else if ("googVideoNackSendOutOfOrderRecoveredNoNackSeqSum".equalsIgnoreCase(value.name)) {
                        receiverArqOutOfOrderRecoveredNoNackSum = Long.parseLong(value.value);
                    } else if ("googVideoNackSendOutOfOrderAverageDelayMs".equalsIgnoreCase(value.name)) {
                        receiverArqOutOfOrderAverageDelayMs = Long.parseLong(value.value);
                    } else if ("googVideoNackSendOutOfOrderMaxDelayMs".equalsIgnoreCase(value.name)) {
                        receiverArqOutOfOrderMaxDelayMs = Long.parseLong(value.value);
                    } else if ("googVideoRecvFecPacketsSum".equalsIgnoreCase(value.name)) {
                        receiverFecPacketsSum = Long.parseLong(value.value);
                    } else if ("googVideoRecvFecRecoverSuccessPacketsSum".equalsIgnoreCase(value.name)) {
                        receiverFecRecoverSuccessPacketsSum = Long.parseLong(value.value);
                    } else if ("googVideoRecvFecRecoverFailedPacketsSum".equalsIgnoreCase(value.name)) {
                        receiverFecRecoverFailedPacketsSum = Long.parseLong(value.value);
                    } else if ("googSecondaryDecodedRate".equalsIgnoreCase(value.name)) {
                        googSecondaryDecodedRate = Float.parseFloat(value.value);
                    } else if ("googSecondaryDiscardedRate".equalsIgnoreCase(value.name)) {
                        googSecondaryDiscardedRate = Float.parseFloat(value.value);
                    } else if ("googInterruptionCounter".equalsIgnoreCase(value.name)) {
                        googInterruptionCounter = Integer.parseInt(value.value);
                    } else if ("googInterruptionDurationMs".equalsIgnoreCase(value.name)) {
                        googInterruptionDurationMs = Integer.parseInt(value.value);
                    }


                }

	    		 // Without a mediaType value isVideo stays null. Neither branch runs, and only the
	    		 // fields written inside the loop change.
	    		 if(Boolean.TRUE.equals(isVideo)){
	    			 if(!ToolSet.isStrEmpty(videoRecvCodecName)){
 						Log.I("stats|RecvVideoCodec:" + tempRecvSSRC, videoRecvCodecName);
	    			 }
	    			 if(!ToolSet.isStrEmpty(decodeMs)){
 						Log.I("stats|recvDecodeMs:" + tempRecvSSRC, decodeMs);
                     }
	    			 // Loss over the interval since the last receive-video report: lost 10→16 and
	    			 // packets 1000→1200 give 6/200 = 0.03. With no new packets, divide returns
	    			 // the raw lost delta.
	    			 videoRecvLostRate = divide(tempVideoPacketsLost - videoRecvPacketsLost, videoRecvPackets - this.videoRecvPackets);
	    			 // The new cumulative values become the baseline only after the rate above
	    			 // used the old ones, so the order of these lines matters.
	    			 this.videoRecvPackets = videoRecvPackets;
	    			 videoRecvPacketsLost = tempVideoPacketsLost;
	    			 this.videoRecvBytes = videoRecvBytes;
	    			 // Feeds the cumulative bytes with the report's own timestamp, not wall-clock
	    			 // time, so the rate follows the spacing between stats reports.
	    			 videoRecvBytesRate = mVideoRecvBitrate.calcBitrate(videoRecvBytes, report.timestamp);
	    			 videoRecvSSRC = tempRecvSSRC; 
	    			 this.videoRecvCodecName = videoRecvCodecName;
					 this.videoRecvCodecImplName = videoRecvCodecImplName;
					 this.videoRecvCodecHardwareAccelerated = videoRecvCodecHardwareAccelerated;
	    			 this.videoRecvCurrentDelayMs = currentDelayMs;
	    			 this.videoRecvJitterBufferMs = jitterBufferMs;
	    			 this.videoRecvRenderDelayMs = videoRecvRenderDelayMs;
	    			 this.videoRecvDecodeMs = decodeMs;
	    			 this.videoRecvFrameRateDecode = videoRecvFrameRateDecode;
                    this.videoRecvFrameRateOutput = videoRecvFrameRateOutput;
                     this.videoRecvNacksSent = videoRecvNacksSent;
	    			 this.videoRecvFirsSent = videoRecvFirsSent;
	    			 this.videoRecvPlisSent = videoRecvPlisSent;
                      // The qp sum argument is 0 on the receive side; only the frame count
                      // changes.
                      videoRecvAVGQP = mQpSumStatics.calAvgQpSum(decodeTime, 0);
					 this.videoRecvTimingFrameInfo = videoRecvTimingFrameInfo;
					 // Uses whatever the shared width and height hold now, for example "640x360",
					 // or "0x0" before any frame size is reported.
					 this.videoRecvResolution = "" + vWidth + "x" + vHeight;
					 this.videoRecvFPS = videoRecvFPS;
				 }
				 else if(Boolean.FALSE.equals(isVideo)){				
					 // Same delta rule as video, against the audio baselines: lost 2→5 over
					 // packets 500→800 gives 0.01.
					 audioRecvLostRate = divide(tempVideoPacketsLost - audioRecvPacketsLost, videoRecvPackets - this.audioRecvPackets);
					 this.audioRecvPackets = videoRecvPackets;
					 audioRecvBytes = videoRecvBytes;
					 audioRecvPacketsLost = tempVideoPacketsLost;
	    			 audioRecvBytesRate = mAudioRecvBitrate.calcBitrate(videoRecvBytes, report.timestamp);
	    			 this.audioRecvSSRC = tempRecvSSRC;
	    			 this.audioRecvCodecName = videoRecvCodecName;
	    			 this.audioRecvCurrentDelay = currentDelayMs;
	    			 this.audioRecvJitterBufferMs = jitterBufferMs;
					 this.audioRecvtotalAudioEnergy = totalAudioEnergy;
					 this.audioRecvVoiceDecibel = voiceDecibel;
				 }				 
    		}else if(report.id.contains("send")){
    			// 发送
    			org.elsavia.StatsReport.Value[] values = report.values;
    			// null while the report carries no mediaType
    			Boolean isVideo = null;
	    		// The locals with video in their names also carry audio values; mediaType decides
	    		// which fields receive them.
	    		String tempSendSSRC = null;
	    		long videoSendPackets = -1;
	    		long videoSendBytes = -1;
	    		long tempVideoPacketsLost = -1;
				String avgEncodeMs = null;
				String   videoSendCodecImplName = null;
				String   videoSendCodecHardareAccelerated = null;
	    		String videoSendRtt = null;
	    		String videoSendFPS = null;
	    		String videoSendInputFPS = null;
	    		String videoSendCodecName = null;
	    		// Unlike the receive loop, these send values collect in locals and are copied only
	    		// when mediaType says video, so an audio send report leaves them alone.
	    		int adaptationChanges = 0;
	    		String bandwidthLimitedResolution = null;
	    		String cpuLimitedResolution = null;
	    		int hugeFramesSent = 0;
	    		int nacksReceived = 0;
	    		int firsReceived = 0;
	    		int plisReceived = 0;
	    		int qpSum = 0;
	    		int encodedFrames = 0;
	    		float totalAudioEnergy=0;
                int cpuAdaptationChanges = 0;
                int qualityAdaptationChanges = 0;
                int cpuLimitedPercent = 0;
                int qualityLimitedPercent = 0;
                int encodeUsagePercent = 0;
	    		for(int i = 0; i < values.length; ++i){
	    			org.elsavia.StatsReport.Value value = values[i];	    			 	    			
	    			 if("mediaType".equalsIgnoreCase(value.name)){
	    				 isVideo = !"audio".equalsIgnoreCase(value.value);
	    			 }else if("bytesSent".equalsIgnoreCase(value.name)){
	    				 videoSendBytes = Long.parseLong(value.value);
	    			 }else if("packetsSent".equalsIgnoreCase(value.name)){
	    				 videoSendPackets = Long.parseLong(value.value);
	    			 }else if("googFrameHeightSent".equalsIgnoreCase(value.name)){
	    				 // vHeight takes every reported height, including 0, while vHeightSend
	    				 // changes only on a nonzero height.
	    				 int tempHeight = 0;
						 tempHeight = Integer.parseInt(value.value);
						 vHeight = tempHeight;
						 if(0 != tempHeight)
							 vHeightSend = tempHeight;
	    			 }else if("googFrameWidthSent".equalsIgnoreCase(value.name)){
	    				 int tempWidth = 0;
						 tempWidth = Integer.parseInt(value.value);
						 vWidth = tempWidth;
						 if(0 != tempWidth)
							 vWidthSend = tempWidth;
	    			 }else if("googCodecName".equalsIgnoreCase(value.name)){
	    				 videoSendCodecName = value.value;
	    			 }else if("googFrameRateSent".equalsIgnoreCase(value.name)){
	    				 videoSendFPS = value.value;
	    			 }else if("googFrameRateInput".equalsIgnoreCase(value.name)) {
                         videoSendInputFPS = value.value;
                    }else if("packetsLost".equalsIgnoreCase(value.name)){
	    				 tempVideoPacketsLost = Long.parseLong(value.value);
	    			 }else if("ssrc".equalsIgnoreCase(value.name)){
	    				 tempSendSSRC = value.value;
	    			 }else if ("codecImplementationName".equalsIgnoreCase(value.name)) {
						videoSendCodecImplName = value.value;
					 }else if ("codecHardwareAccelerated".equalsIgnoreCase(value.name)) {
						 videoSendCodecHardareAccelerated = value.value;
					 }else if ("qpSum".equalsIgnoreCase(value.name)){
	    				// qpSum and framesEncoded are paired in calAvgQpSum below, so both should
	    				// come from the same report.
	    				qpSum = Integer.parseInt(value.value);
	    			 } else if("framesEncoded".equalsIgnoreCase(value.name)){
						 encodedFrames = Integer.parseInt(value.value);
	    			 }else if("googAvgEncodeMs".equalsIgnoreCase(value.name)){
						 avgEncodeMs = value.value;
	    			 }else if("googRtt".equalsIgnoreCase(value.name)){
	    				 videoSendRtt = value.value;
	    			 }else if("googBandwidthLimitedResolution".equalsIgnoreCase(value.name)){
	    				 bandwidthLimitedResolution = value.value;
	    			 }else if("googCpuLimitedResolution".equalsIgnoreCase(value.name)){
	    				 cpuLimitedResolution = value.value;
	    			 }else if("googAdaptationChanges".equalsIgnoreCase(value.name)){
	    				 adaptationChanges = Integer.parseInt(value.value);
	    			 }else if("hugeFramesSent".equalsIgnoreCase(value.name)){
	    				 hugeFramesSent = Integer.parseInt(value.value);
	    			 }else if("googNacksReceived".equalsIgnoreCase(value.name)){
	    				 nacksReceived= Integer.parseInt(value.value);
	    			 }else if("googFirsReceived".equalsIgnoreCase(value.name)){
	    				 firsReceived = Integer.parseInt(value.value);
	    			 }else if("googPlisReceived".equalsIgnoreCase(value.name)){
	    				 plisReceived = Integer.parseInt(value.value);
	    			 }else if("totalAudioEnergy".equalsIgnoreCase(value.name)){
	    				 totalAudioEnergy = Float.parseFloat(value.value);
	    			 } else if ("googVideoSenderNackOptimizationEnable".equalsIgnoreCase(value.name)) {
                        // The sender ARQ/FEC counters and the echo metrics further down are
                        // written straight to fields during the loop, whatever the mediaType.
                        senderArqEnabled = Integer.parseInt(value.value);
                    } else if ("googVideoSenderRecvTotalSum".equalsIgnoreCase(value.name)) {
	    			 	senderArqRecvSum = Long.parseLong(value.value);
                    } else if ("googVideoSenderRecvFilterBeforeFecSum".equalsIgnoreCase(value.name)) {
	    			 	senderArqBeforeSum = Long.parseLong(value.value);
                    } else if ("googVideoSenderRecvFilterAfterFecSum".equalsIgnoreCase(value.name)) {
	    			 	senderArqAfterSum = Long.parseLong(value.value);
                    } else if ("googVideoSenderRecvSendToPacerSum".equalsIgnoreCase(value.name)) {
	    			 	senderArqPacerSum  = Long.parseLong(value.value);
                    } else if ("googVideoSenderFecArrivalRate".equalsIgnoreCase(value.name)) {
	    			 	senderFecArrivalRate = Float.parseFloat(value.value);
                    } else if ("googVideoSenderFecMediaPacketsSum".equalsIgnoreCase(value.name)) {
	    			 	senderFecMediaPacketsSum = Long.parseLong(value.value);
                    } else if ("googVideoSenderFecPacketsSum".equalsIgnoreCase(value.name)) {
	    			 	senderFecPacketsSum = Long.parseLong(value.value);
                    } else if ("googAdaptationChangesCpu".equalsIgnoreCase(value.name)) {
                        cpuAdaptationChanges = Integer.parseInt(value.value);
                    } else if ("googAdaptationChangesQuality".equalsIgnoreCase(value.name)) {
                        qualityAdaptationChanges = Integer.parseInt(value.value);
                    } else if ("googCpuLimitedPercent".equalsIgnoreCase(value.name)) {
                        cpuLimitedPercent = Integer.parseInt(value.value);
                    } else if ("googQualityLimitedPercent".equalsIgnoreCase(value.name)) {
                        qualityLimitedPercent = Integer.parseInt(value.value);
                    } else if ("googEncodeUsagePercent".equalsIgnoreCase(value.name)) {
                        encodeUsagePercent = Integer.parseInt(value.value);
                    } else if ("googResidualEchoLikelihood".equalsIgnoreCase(value.name)) {
                        googResidualEchoLikelihood = Float.parseFloat(value.value);
                    } else if ("googResidualEchoLikelihoodRecentMax".equalsIgnoreCase(value.name)) {
                        googResidualEchoLikelihoodRecentMax = Float.parseFloat(value.value);
                    } else if ("googAudioProcessingConfig".equalsIgnoreCase(value.name)) {
                        googAudioProcessingConfig = value.value;
                    } else if ("googEchoCancellationReturnLoss".equalsIgnoreCase(value.name)) {
                        googEchoCancellationReturnLoss = Float.parseFloat(value.value);
                    } else if ("googEchoCancellationReturnLossEnhancement".equalsIgnoreCase(value.name)) {
                        googEchoCancellationReturnLossEnhancement = Float.parseFloat(value.value);
                    }
	    		}

	    		// Only reports marked non-audio update the video send cache and the adaptation
	    		// fields.
	    		if(Boolean.TRUE.equals(isVideo)){
                     if(!ToolSet.isStrEmpty(videoSendCodecName)){
                         Log.I("stats|SendVideoCodec:"+tempSendSSRC,videoSendCodecName);
					 }
                    if(!ToolSet.isStrEmpty(avgEncodeMs)){
                        Log.I("stats|avgEncodeMs:"+tempSendSSRC,avgEncodeMs);
                    }
	    			// Send loss uses the same delta rule as receive: lost 4→7 over packets
	    			// 2000→2300 gives 0.01.
	    			videoSendLostRate = divide(tempVideoPacketsLost - videoSendPacketsLost, videoSendPackets - this.videoSendPackets);
	    			this.videoSendPackets = videoSendPackets;
	    			vidoeSendBytes = videoSendBytes;
					this.videoSendCodecImplName = videoSendCodecImplName;
					this.videoSendCodecHardareAccelerated = videoSendCodecHardareAccelerated;
	    			videoSendPacketsLost = tempVideoPacketsLost;
	    			// Rate from cumulative bytesSent and the report timestamp, in its own
	    			// BitrateStatics so audio sending does not disturb it.
	    			videoSendBytesRate = mVideoSentBitrate.calcBitrate(videoSendBytes, report.timestamp);
	    			// Built from the shared vWidth and vHeight, for example "1280x720". These can
	    			// still hold receive-side sizes if this report had none.
	    			videoSendResolution = "" + vWidth + "x" + vHeight;
					this.videoSendFPS = videoSendFPS;
					// A second guard that copies positive sizes into the send-only fields,
					// covering sizes that reached vWidth or vHeight from an earlier report.
					if(vHeight > 0 )
						vHeightSend = vHeight;
					if(vWidth > 0)
						vWidthSend = vWidth;

                    // Debug logging only, turned on when InfoManager holds Boolean true under
                    // "debug_fps"; any other value type is ignored.
                    Object debugObj = InfoManager.getInstance().get("debug_fps");
                    if(debugObj instanceof Boolean)
                    {
                        Boolean debugFlag = (Boolean)debugObj;
                        if(debugFlag)
                        {
                            Log.W("debug", "fps=" + videoSendFPS  + " " + vWidth + "x" + vHeight);
                        }
                    }


                    this.videoSendInputFPS = videoSendInputFPS;
	    			this.videoSendSSRC = tempSendSSRC;
	    			this.videoSendCodecName = videoSendCodecName;
					// Shares mQpSumStatics with the receive path; here the real qpSum goes in
					// along with framesEncoded.
					this.videoSendAVGQP = mQpSumStatics.calAvgQpSum(encodedFrames, qpSum);
	    			this.videoSendAvgEncodeMs = avgEncodeMs;
	    			this.videoSendRtt = videoSendRtt;
	    			this.videoSendBandwidthLimitedResolution = bandwidthLimitedResolution;
	    			this.videoSendCpuLimitedResolution = cpuLimitedResolution;
	    			this.videoSendAdaptationChanges = adaptationChanges;
	    			this.videoSendhugeFramesSent = hugeFramesSent;
	    			this.videoSendNacksReceived = nacksReceived;
	    			this.videoSendFirsReceived = firsReceived;
	    			this.videoSendPlisReceived = plisReceived;
                    this.googAdaptationChangesCpu = cpuAdaptationChanges;
                    this.googAdaptationChangesQuality = qualityAdaptationChanges;
                    this.googCpuLimitedPercent = cpuLimitedPercent;
                    this.googQualityLimitedPercent = qualityLimitedPercent;
                    this.googEncodeUsagePercent = encodeUsagePercent;
	    		}else if(Boolean.FALSE.equals(isVideo)){	    			
	    			// Audio send loss compares with the audio baselines, not the video ones, even
	    			// though the locals carry video names.
	    			audioSendLostRate = divide(tempVideoPacketsLost - audioSendPacketsLost, videoSendPackets - audioSendPackets);
	    			audioSendPackets = videoSendPackets;
	    			audioSendBytes = videoSendBytes;
	    			audioSendPacketsLost = tempVideoPacketsLost;
	    			audioSendBytesRate = mAudioSentBitrate.calcBitrate(videoSendBytes, report.timestamp);
	    			audioSendSSRC = tempSendSSRC;
	    			this.audioSendCodecName = videoSendCodecName;
	    			this.audioSendRtt = videoSendRtt;

	    			// A bit-style code: 1 for a muted microphone and 2 for blocked recording,
	    			// added together.
	    			int total_noice_state = 0;
	    			boolean isMicMute;
	    			// Static query of the capture module; it reflects the device mute state at the
	    			// moment of this report.
	    			isMicMute= WebRtcAudioRecord.isMicrophoneMute();
	    			if (isMicMute) {
						Log.D("StatisticsManager", "isMicrophoneMute is true");
						total_noice_state++;
                    }
	    			// Blocking is found across successive reports: each send-audio report sets
	    			// isBlocked. If nothing outside has cleared it before the next report,
	    			// blockedTimes grows.
	    			if (AudioStatistics.recordRunning) {
						if (AudioStatistics.isBlocked) {
							AudioStatistics.blockedTimes++;
						}
						AudioStatistics.isBlocked = true;
						// Once any block has been counted, every later report while recording
						// keeps adding 2, because blockedTimes is never reset here.
						if (AudioStatistics.blockedTimes >= 1) {
							total_noice_state += 2;
							Log.W("debug", "阻塞埋点上报:音频采集发生了阻塞");
						}
					}

	    			 // A negative energy encodes the state instead of a level: muted only gives
	    			 // -0.01, blocked only -0.02, both -0.03. With neither, the parsed
	    			 // totalAudioEnergy is stored.
	    			 if(total_noice_state>0){
                         audioSendtotalAudioEnergy = -0.01f * total_noice_state;
					 }
	    			 else {
                         audioSendtotalAudioEnergy = totalAudioEnergy;
					 }

	    		}
			}	    		
		}
    }

    /**
     * Acts only while begin is true. selectedCandidatePairId, a static shared by every instance,
     * is overwritten on each match, while the SRTP fields keep their first nonempty value.
     */
    public void parseValueWithSelectCandidatePairId(boolean begin,APStatsReport.Value value){
        if(begin){
            //提取
            if(SELECT_CD_ID_KEY_STR.equalsIgnoreCase(value.name)){
                selectedCandidatePairId = value.value ;
            } else if (TextUtils.isEmpty(srtpCipher) && SRTP_CIPHER_KEY_STR.equalsIgnoreCase(value.name)) {
                srtpCipher = value.value;
            } else if (TextUtils.isEmpty(srtpSendMaster) && SRTP_SEND_MASTER_KEY_STR.equalsIgnoreCase(value.name)) {
                srtpSendMaster = value.value;
            } else if (TextUtils.isEmpty(srtpSendSalt) && SRTP_SEND_SALT_KEY_STR.equalsIgnoreCase(value.name)) {
                srtpSendSalt = value.value;
            } else if (TextUtils.isEmpty(srtpRecvMaster) && SRTP_RECV_MASTER_KEY_STR.equalsIgnoreCase(value.name)) {
                srtpRecvMaster = value.value;
            } else if (TextUtils.isEmpty(srtpRecvSalt) && SRTP_RECV_SALT_KEY_STR.equalsIgnoreCase(value.name)) {
                srtpRecvSalt = value.value;
            }
        }
    }

    /**
     * Filled once each by parseValueWithSelectCandidatePairId. resetData does not clear them.
     */
    public String srtpCipher;
    public String srtpSendMaster;
    public String srtpSendSalt;
    public String srtpRecvMaster;
    public String srtpRecvSalt;

    /**
     * Handles one value of the active candidate pair at a time and acts only while begin is true.
     * timestamp goes with the byte counters to the total bitrate calculators.
     */
    public void parseSelectChannelValues(boolean begin,StatsReport.Value value, double timestamp) {
        if (begin) {
            //提取
            if (TextUtils.isEmpty(localIP) && LOCAL_ADD_KEY_STR.equalsIgnoreCase(value.name)) {
                localIP = value.value;
            } else if (TextUtils.isEmpty(remoteIP) && REMOTE_ADD_KEY_STR.equalsIgnoreCase(value.name)) {
                remoteIP = value.value;
            } else if ("bytesReceived".equalsIgnoreCase(value.name)) {
                // Cumulative pair bytes; the total rate comes from mTotalRecvBitrate and
                // mTotalSentBitrate, which are separate from the per-ssrc calculators.
                long tempReceivedBytes = Long.parseLong(value.value);
                totalRecvBytesRate = mTotalRecvBitrate.calcBitrate(tempReceivedBytes, timestamp);
            } else if ("bytesSent".equalsIgnoreCase(value.name)) {
                long tempSendBytes = Long.parseLong(value.value);
                totalSendBytesRate = mTotalSentBitrate.calcBitrate(tempSendBytes, timestamp);
            } else if ("googLocalCandidateType".equalsIgnoreCase(value.name)) {
                localCandidateType = value.value;

            } else if ("googRemoteCandidateType".equalsIgnoreCase(value.name)) {
                remoteCandidateType = value.value;

            } else if ("googReadable".equalsIgnoreCase(value.name)) {
                readable = value.value;
            } else if ("googWritable".equalsIgnoreCase(value.name)) {
                writable = value.value;
            } else if (SENDT_RTT_KEY_STR.equalsIgnoreCase(value.name)) {
                // Only this parse is guarded. On a bad value sendRtt keeps its previous number,
                // while the other numeric parses in this class throw.
                try {
                    sendRtt = Integer.parseInt(value.value);
                } catch (Exception e) {
                    Log.D("StatisticsManager", "parseSelectChannelValues exp value=" + value.value);
                }
            }

        }
    }

    /**
     * Handles one BWE value at a time while begin is true. The scalar fields keep the latest
     * value, and the lists collect every value until getCallStatistic drains them.
     */
    public void parseVideoBweInfo(boolean begin, StatsReport.Value value) {
        if (begin) {
            //提取
            if (SEND_BANDWIDTH_KEY_STR.equalsIgnoreCase(value.name)) {
                availableSendBandwidth = value.value;
                // Parses the value again for the history list, so a non-numeric string throws here
                // after the field has already been assigned.
                if (availableSendBandwidth != null) availableSendBandwidthList.add(Integer.parseInt(availableSendBandwidth));
            }else if(ACTUAL_ENC_BITERATE_KEY_STR.equalsIgnoreCase(value.name)){
                actualEncBitrate = value.value;
            } else if ("googTargetEncBitrate".equalsIgnoreCase(value.name)) {
                targetEncBirate = value.value;
                if (targetEncBirate != null) targetEncBirateList.add(Integer.parseInt(targetEncBirate));
            } else if ("googRetransmitBitrate".equalsIgnoreCase(value.name)) {
                retransmitBitrate = value.value;

            } else if ("googTransmitBitrate".equalsIgnoreCase(value.name)) {
                transmitBitrate = value.value;

            } else if ("googBucketDelay".equalsIgnoreCase(value.name)){
                bucketDelay = Integer.parseInt(value.value);
            } else if ("googBwePacketLostRate".equalsIgnoreCase(value.name)){
                if(value.value != null) {
                    bwePacketLostRateQ8 = Integer.parseInt(value.value);
                    // Converts the Q8 value to a fraction for the history: 32 becomes 0.125. The
                    // scalar keeps the raw Q8 number.
                    bwePacketLostRateList.add((float) (bwePacketLostRateQ8 * 1.0 / 256));
                }
            } else if ("googTargetSendBandwidth".equalsIgnoreCase(value.name)){
                targetSendBandwidth = Integer.parseInt(value.value);
            } else if ("googRecvRembBps".equalsIgnoreCase(value.name)){
                recvRembBps = Integer.parseInt(value.value);
                recvRembBpsList.add(recvRembBps);
            } else if ("googBweAlgorithmDelay".equalsIgnoreCase(value.name)){
                bweAlgorithmDelayMs = Integer.parseInt(value.value);
            } else if ("googBweRoundTripTime".equalsIgnoreCase(value.name)){
                if(value.value != null) {
                    bweRoundTripTimeMs = Integer.parseInt(value.value);
                    bweRoundTripTimeMsList.add(bweRoundTripTimeMs);
                }
            }
        }
    }
    
    /**
     * Takes one reading per call. getRealTimeStatisticReport shows the most recent reading, not an
     * average.
     */
    public void recordCpuUsage() {
        Log.I(TAG, "recordCpuUsage");
    	cpuUsage = null == mCpuMonitor ? "" : String.valueOf(mCpuMonitor.getCpuUsageCurrent());
    }
    
    public void startEstablishConnecting() {
        Log.D(TAG, "startEstablishConnecting");
        // Clears the previous call's end times and types, so a new attempt does not reuse an old
        // conferenceEnd or end type.
        resetTimeCostData();
        connectStart = System.currentTimeMillis();
	}

	/**
	 * Records the connection outcome. Any type other than "connected" ends the call at once with
	 * the failure report; a null type records the time but sends nothing.
	 */
	public void EndEstablishConnecting(String connectedType) {
        Log.D(TAG, "EndEstablishConnecting: " + connectedType);
        connectEndType = connectedType;
        connectEnd = System.currentTimeMillis();

        if (null != connectEndType && !connectEndType.equalsIgnoreCase("connected")) {
            reportVideoCallOverallStatistics();
        }
	}
	/**
	 * Always sends the overall report. If no connection outcome was recorded, the failure layout
	 * is used with a null endType.
	 */
	public void conferenceDisconnectiong(String conferenceEnd_str) {
	    Log.D(TAG, "conferenceDisconnectiong" + conferenceEnd_str);
	    conferenceEndType = conferenceEnd_str;
	    conferenceEnd = System.currentTimeMillis();
	    reportVideoCallOverallStatistics();
	}	
	
	/**
	 * Fills the caller's object and returns it. Numbers become strings through concatenation, so a
	 * null field such as videoSendFPS becomes "null". The loss rates are send-side.
	 */
	public RealTimeStatisticReport getRealTimeStatisticReport(RealTimeStatisticReport report){
		Log.I(TAG, "getRealTimeStatisticReport");
    	Log.I("stats|ActualEncBitrate", actualEncBitrate);
		report.totalSendBitrate = "" + totalSendBytesRate;
		report.totalRecvBitrate = "" + totalRecvBytesRate;
		report.rtt = "" + sendRtt;
		report.videoSendBitrate = "" + videoSendBytesRate;
		report.videoSendFps = "" + videoSendFPS;
		report.videoRecvBitrate = "" + videoRecvBytesRate;
		report.videoRecvFps = "" + videoRecvFPS;
		report.audioSendBitrate = "" + audioSendBytesRate;
		report.audioRecvBitrate = "" + audioRecvBytesRate;
		report.videoLossRate = "" + videoSendLostRate;
		report.audioLossRate = "" + audioSendLostRate;
		report.cpu = "" + cpuUsage;
        // The send-only sizes keep the last nonzero frame size even when the latest report gave 0.
        report.videoSendResolutionHeight = vHeightSend;
        report.videoSendResolutionWidth = vWidthSend;
        report.recvAudioDecibel = audioRecvVoiceDecibel;
		return report;
	}
	
	/**
	 * Returns true only on a drop through the low threshold. For example, a previous 250000 and a
	 * current 150000 give true and store 150000; a later 150000 gives false. No other case updates
	 * the stored value.
	 */
	public boolean isBandwidthLow(){
    	Log.I(TAG, "isBandwidthLow");
    	int currentBandwidth = 0;
    	if(null != availableSendBandwidth){
    		currentBandwidth = Integer.parseInt(availableSendBandwidth);
     	}
       	Log.I(TAG, "currentBandwidth = " + currentBandwidth + ", availableSendBandwidth = " + lastAvailableBandwidth);
    	// A stored value of 0 means no baseline yet, so the first call can never report low
    	// bandwidth.
    	if(0 != lastAvailableBandwidth && lastAvailableBandwidth > BANDWIDTH_LOW && currentBandwidth < BANDWIDTH_LOW){
            
            lastAvailableBandwidth = currentBandwidth;
            return true;
        }  
        return false;

    }
    
    /**
     * Updates the stored value on every call and returns true only when rising through the
     * threshold. For example, a previous 250000 and a current 350000 give true; a previous 350000
     * gives false.
     */
    public boolean isBandwidthEnough(){
    	Log.I(TAG, "isBandwidthEnough");
    	int currentBandwidth = 0;
    	if(null != availableSendBandwidth){
    		currentBandwidth = Integer.parseInt(availableSendBandwidth);
     	}
       	Log.I(TAG, "currentBandwidth = " + currentBandwidth + ", availableSendBandwidth = " + lastAvailableBandwidth);
    	// The first call only seeds the baseline and returns false.
    	if(0 == lastAvailableBandwidth){
               lastAvailableBandwidth = currentBandwidth;
               return false;
         }else if(lastAvailableBandwidth < BANDWIDTH_ENOUGH){
              lastAvailableBandwidth = currentBandwidth;
              return currentBandwidth > BANDWIDTH_ENOUGH;             
         } else{
            lastAvailableBandwidth = currentBandwidth;
              return false;           
         }
    }
    
    /**
     * The latest googAvailableSendBandwidth as an int, or 0 before any value arrives.
     */
    public int getCurrentAvailableWidth(){
    	Log.I(TAG, "getCurrentAvailableWidth");
    	int currentBandwidth = 0;
    	if(null != availableSendBandwidth){
    		currentBandwidth = Integer.parseInt(availableSendBandwidth);
     	}
    	return currentBandwidth;
    }
    
    /**
     * Does nothing in exclusive cross-platform mode, where the runnables were never created.
     */
    private void startReportTask(){
    	Log.I(TAG, "startReportTask");
    	if(null != stepOneRunnable){
        	transferHandler.post(stepOneRunnable);
    	}
    }
    
    /**
     * Builds the one-off timing summary. Success example: start 1000, connectEnd 3000,
     * conferenceEnd 63000 give connectCostTime 2000 and totalCostTime 60000.
     */
    private void reportVideoCallOverallStatistics(){
    	Log.I(TAG, "reportVideoCallOverallStatistics");
    	JSONObject presource = new JSONObject();
    	if (null != connectEndType && connectEndType.equalsIgnoreCase("connected")) {
            presource.put("startTime", connectStart);
            presource.put("endTime", conferenceEnd);
            presource.put("totalCostTime", conferenceEnd - connectEnd);
            presource.put("connectCostTime", connectEnd - connectStart);
            presource.put("endType", conferenceEndType);
        } else {
            presource.put("startTime", connectStart);
            presource.put("endTime", connectEnd);
            // A failed or unfinished connection reports zero call time and ends at connectEnd.
            presource.put("totalCostTime", 0);
            presource.put("connectCostTime", connectEnd - connectStart);
            presource.put("endType", connectEndType);
        }
    	    	
    	Message message = new Message();
    	ReportInfo info = new ReportInfo();
    	info.extraInfo = extraInfo;
    	info.report = presource.toJSONString();
    	// what 1024 marks the summary; periodic batches and remoteLog use 1025.
    	message.what = 1024;
    	message.obj = info;
    	transferHandler.sendMessage(message);
    }
    
    private void initRunnables(){
        Log.D(TAG, "initRunnables");
        // Step one: one sample per run, a batch every stepOneSampleCount samples, and hand-off to
        // step two after stepOneCount batches. With counts 6 and 5 and a 2-second interval, that
        // is a batch every 10 seconds for a minute.
        stepOneRunnable = transferHandler.createRunnableWrapper(new Runnable() {
        public void run() {
			Log.I(TAG, "stepOneRunnable " + stepOneSampleCount);
	        	if(null == jsonArray){
	        		jsonArray = new JSONArray();
	        	}
	        	jsonArray.add(getCallStatistic());
	        	// With stepOneSampleCount 0 or 1, every run sends a one-sample batch.
	        	if(jsonArray.size() >= stepOneSampleCount){
        			// 上报
        			Message message = new Message();
        			message.what = 1025;
        	    	ReportInfo info = new ReportInfo();
    		    	info.extraInfo = extraInfo;
    		    	info.report = jsonArray.toJSONString();
    		    	message.obj = info;
    		    	transferHandler.sendMessage(message);
    		    	
    		    	jsonArray.clear();
                    // Counts down only when a batch is sent, so step two always starts with an
                    // empty buffer, unless stepOneCount was already 0 or below, when one unsent
                    // sample carries over.
                    stepOneCount--;
                }
                
                if(stepOneCount > 0){
	        		// The delay is sampleInterval1 * 1000; reportConfig must still be non-null
	        		// when the runnable fires.
	        		transferHandler.postDelayed(stepOneRunnable, reportConfig.sampleInterval1 * 1000);
	        	}else{
	        		transferHandler.postDelayed(stepTwoRunnable, reportConfig.sampleInterval1 * 1000);
                }
            }
        });
        
        // Step two runs until stopReport: it samples every sampleInterval2 and sends every
        // stepTwoSampleCount samples. For example, an interval2 of 30 with a sampleInterval2 of 5
        // gives 6 samples per batch.
        stepTwoRunnable = transferHandler.createRunnableWrapper(new Runnable() {
            public void run() {
            	Log.I(TAG, "stepTwoRunnable " + stepTwoSampleCount);
            	if(null == jsonArray){
            		jsonArray = new JSONArray();
            	}
            	jsonArray.add(getCallStatistic());
            	Log.I(TAG, "audioRecordCaton jsonArray.size="+jsonArray.size());
            	if(jsonArray.size() >= stepTwoSampleCount){
            		// 上报
            		Message message = new Message();
            		message.what = 1025;
            		ReportInfo info = new ReportInfo();
            		info.extraInfo = extraInfo;
            		info.report = jsonArray.toJSONString();
            		message.obj = info;
            		transferHandler.sendMessage(message);
            		
            		jsonArray.clear();
            	}           	
            	// Reschedules unconditionally; only removeCallbacks in stopReport or
            	// uploadStatisticOnDemand breaks the loop.
            	transferHandler.postDelayed(stepTwoRunnable, reportConfig.sampleInterval2 * 1000);
            }
        });
    }
    
    /**
     * Resets the cached report values for a new session. The BWE history lists, stutter buffers,
     * ARQ/FEC counters, echo metrics, frame sizes, QP calculators, bitrate calculators and
     * jsonArray keep their state.
     */
    private void resetData(){
    	Log.I(TAG, "resetData");

		// 音频接收
		audioRecvPackets = 0;
		audioRecvBytes = 0;
		audioRecvBytesRate = 0;
		audioRecvPacketsLost = 0;
		audioRecvSSRC = null;
		audioRecvCodecName = null;
		audioRecvCurrentDelay = null;
		audioRecvJitterBufferMs = null;
		audioRecvLostRate = 0;
		
		// 音频发送
		audioSendPackets = 0;
		audioSendBytes = 0;
		audioSendBytesRate = 0;
		audioSendSSRC = null;
		audioSendCodecName = null;
		audioSendRtt = null;
		audioSendPacketsLost = 0;
		audioSendLostRate = 0;

		// 视频接收
		videoRecvPackets = 0;
		videoRecvBytes = 0;
		videoRecvBytesRate = 0;
		videoRecvPacketsLost = 0;
		videoRecvSSRC = null;
		videoRecvCodecName = null;
		videoRecvResolution = null;
		videoRecvFPS = null;
		videoRecvCurrentDelayMs = null;
		videoRecvJitterBufferMs = null;
		videoRecvRenderDelayMs = null;
		videoRecvDecodeMs = null;
		videoRecvFrameRateDecode = null;
		videoRecvFrameRateOutput = null;
		videoRecvNacksSent = null;
		videoRecvFirsSent = null;
		videoRecvPlisSent = null;
		videoRecvLostRate = 0;
		
		// 视频发送
		videoSendPackets = 0;
		vidoeSendBytes = 0;
		videoSendBytesRate = 0;
		videoSendAvgEncodeMs = null;
		videoSendCodecImplName = null;
		videoSendRtt = null;
		videoSendResolution = null;
		videoSendFPS = null;
		videoSendInputFPS = null;
		videoSendSSRC = null;
		videoSendCodecName = null;
		videoSendAVGQP = 0;
		videoSendPacketsLost = 0;
		videoSendLostRate = 0;
		
		localIP = null;
		remoteIP = null;
		localCandidateType = null;
		remoteCandidateType = null;
		readable = null;
		writable = null;

		totalRecvBytesRate = 0;
		totalSendBytesRate = 0;
		sendRtt = 0;
		availableSendBandwidth = null;
		actualEncBitrate = null;
		targetEncBirate = null;
		retransmitBitrate = null;
		transmitBitrate = null;
		cpuUsage = null;
    }

    /**
     * Zeroes only the timing fields. The report values are cleared separately by resetData.
     */
    private void resetTimeCostData() {
		connectStart = 0;
		connectEnd = 0;
		connectEndType = null;

		conferenceEnd = 0;
		conferenceEndType = null;
	}
    
    
    /**
     * Builds one sample from the cached fields and drains the buffers it reports. Each string
     * field is parsed with Integer.parseInt when non-null, so a non-numeric value throws out of
     * the handler runnable. peerParams must be non-null.
     */
    private JSONObject getCallStatistic(){
    	Log.I(TAG, "getCallStatistic");
    	JSONObject presource = new JSONObject();
    	JSONObject receivedBps = new JSONObject();
    	// The candidate-pair section is always present. The receive or send sections below depend
    	// on isPublishStream.
    	receivedBps.put("googRtt", sendRtt);
    	receivedBps.put("googLocalCandidateType", localCandidateType);
    	receivedBps.put("googRemoteCandidateType", remoteCandidateType);
    	receivedBps.put("googLocalAddress", localIP);
    	receivedBps.put("googRemoteAddress", remoteIP);
    	receivedBps.put("googReadable", readable);
    	receivedBps.put("googWritable", writable);  
        presource.put("googCandidatePair", receivedBps);

    	if(isPublishStream){
	    	JSONObject videoBwe = new JSONObject();
	    	// Parsed again from the raw strings; a null field reports 0.
	    	videoBwe.put("googAvailableSendBandwidth", null == availableSendBandwidth ? 0 : Integer.parseInt(availableSendBandwidth));
	    	videoBwe.put("googTargetSendBandwidth", targetSendBandwidth);
	    	videoBwe.put("recvRembBps", recvRembBps);
            videoBwe.put("googBweAlgorithmDelay", bweAlgorithmDelayMs);
            videoBwe.put("googBweRoundTripTime", bweRoundTripTimeMs);
	    	videoBwe.put("googTargetEncBitrate", null == targetEncBirate ? 0 : Integer.parseInt(targetEncBirate));
	    	videoBwe.put("googActualEncBitrate", null == actualEncBitrate ? 0 : Integer.parseInt(actualEncBitrate));
	    	videoBwe.put("googRetransmitBitrate", null == retransmitBitrate ? 0 : Integer.parseInt(retransmitBitrate));
	    	videoBwe.put("googTransmitBitrate", null == transmitBitrate ? 0 : Integer.parseInt(transmitBitrate));
	    	videoBwe.put("googBucketDelay", bucketDelay);
	    	// Reports the Q8 loss as a fraction: 64 becomes 0.25.
	    	videoBwe.put("googBwePacketLostRate", 1.0 * bwePacketLostRateQ8 / 256);
	    	// Each history list is copied into the sample and then cleared, so consecutive samples
	    	// never repeat a value.
	    	JSONArray availableSendBandwidths = new JSONArray();
	    	availableSendBandwidths.addAll(availableSendBandwidthList);
	    	availableSendBandwidthList.clear();
	    	JSONArray encBirates = new JSONArray();
	    	encBirates.addAll(targetEncBirateList);
	    	targetEncBirateList.clear();
	    	JSONArray bwePacketLosts = new JSONArray();
	    	bwePacketLosts.addAll(bwePacketLostRateList);
	    	bwePacketLostRateList.clear();
	    	JSONArray roundTripTimeMsList = new JSONArray();
            roundTripTimeMsList.addAll(bweRoundTripTimeMsList);
            bweRoundTripTimeMsList.clear();
            JSONArray recvRembBpss = new JSONArray();
            recvRembBpss.addAll(recvRembBpsList);
            recvRembBpsList.clear();
	    	videoBwe.put("googAvailableSendBandwidths", availableSendBandwidths);
	    	videoBwe.put("googTargetEncBitrates", encBirates);
	    	videoBwe.put("googBwePacketLostRates", bwePacketLosts);
            videoBwe.put("googBweRoundTripTimes", roundTripTimeMsList);
            videoBwe.put("recvRembBpss", recvRembBpss);
            presource.put(VIDEOBWE_TYPE_KEY_STR, videoBwe);

	    	JSONObject ssrcVideoSend = new JSONObject();
			ssrcVideoSend.put("googCodecName", videoSendCodecName);
	    	// Missing strings become 0 so the JSON types stay numeric.
	    	ssrcVideoSend.put("googAvgEncodeMs", null == videoSendAvgEncodeMs ? 0 : Integer.parseInt(videoSendAvgEncodeMs));
            ssrcVideoSend.put("googFrameRateInput", null == videoSendInputFPS ? 0 : Integer.parseInt(videoSendInputFPS));
	    	ssrcVideoSend.put("googFrameRateSent", null == videoSendFPS ? 0 : Integer.parseInt(videoSendFPS));
			ssrcVideoSend.put("googRtt", null == videoSendRtt ? 0 : Integer.parseInt(videoSendRtt));
			ssrcVideoSend.put("resolution", videoSendResolution);
			ssrcVideoSend.put("lostRate", videoSendLostRate);
			ssrcVideoSend.put("bpsSend", videoSendBytesRate);
			ssrcVideoSend.put("packetsLost", videoSendPacketsLost);
			ssrcVideoSend.put("googBandwidthLimitedResolution", videoSendBandwidthLimitedResolution);
			ssrcVideoSend.put("googCpuLimitedResolution", videoSendCpuLimitedResolution);
			ssrcVideoSend.put("googAdaptationChanges", videoSendAdaptationChanges);
			ssrcVideoSend.put("hugeFramesSent", videoSendhugeFramesSent);
			// The average QP computed during the last send-video parse.
			ssrcVideoSend.put("qp",videoSendAVGQP);
			ssrcVideoSend.put("googNacksReceived", videoSendNacksReceived);			
			ssrcVideoSend.put("googFirsReceived", videoSendFirsReceived);
			ssrcVideoSend.put("googPlisReceived", videoSendPlisReceived);
			ssrcVideoSend.put("googVideoSenderNackOptimizationEnable", senderArqEnabled);
			ssrcVideoSend.put("googVideoSenderRecvTotalSum", senderArqRecvSum);
			ssrcVideoSend.put("googVideoSenderRecvFilterBeforeFecSum", senderArqBeforeSum);
			ssrcVideoSend.put("googVideoSenderRecvFilterAfterFecSum", senderArqAfterSum);
			ssrcVideoSend.put("googVideoSenderRecvSendToPacerSum", senderArqPacerSum);
			ssrcVideoSend.put("googVideoSenderFecArrivalRate", senderFecArrivalRate);
			ssrcVideoSend.put("googVideoSenderFecMediaPacketsSum", senderFecMediaPacketsSum);
			ssrcVideoSend.put("googVideoSenderFecPacketsSum", senderFecPacketsSum);
			ssrcVideoSend.put("googAdaptationChangesCpu", googAdaptationChangesCpu);
			ssrcVideoSend.put("googAdaptationChangesQuality", googAdaptationChangesQuality);
			ssrcVideoSend.put("googCpuLimitedPercent", googCpuLimitedPercent);
			ssrcVideoSend.put("googQualityLimitedPercent", googQualityLimitedPercent);
			ssrcVideoSend.put("googEncodeUsagePercent", googEncodeUsagePercent);
			ssrcVideoSend.put(VIDEO_CODEC_IMPL_NAME,videoSendCodecImplName);
			ssrcVideoSend.put(VIDEO_CODEC_HARDWARE_ACCELERATED_NAME,videoSendCodecHardareAccelerated);
			presource.put("ssrcVideoSend", ssrcVideoSend);

	    	JSONObject ssrcAudioSend = new JSONObject();
			ssrcAudioSend.put("googRtt", null == audioSendRtt ? 0 : Integer.parseInt(audioSendRtt));
			ssrcAudioSend.put("googCodecName", audioSendCodecName);
			ssrcAudioSend.put("bpsSend", audioSendBytesRate);
			ssrcAudioSend.put("lostRate", audioSendLostRate);			
			ssrcAudioSend.put("packetsLost", audioSendPacketsLost);
			// Negative values here are the mute or blocked codes set in parseValueWithSSRC, not
			// energies.
			ssrcAudioSend.put("totalAudioEnergy",audioSendtotalAudioEnergy);
			ssrcAudioSend.put("googResidualEchoLikelihood",""+googResidualEchoLikelihood);
            ssrcAudioSend.put("googResidualEchoLikelihoodRecentMax",""+googResidualEchoLikelihoodRecentMax);
            ssrcAudioSend.put("googAudioProcessingConfig",""+googAudioProcessingConfig);
            ssrcAudioSend.put("googEchoCancellationReturnLossEnhancement",""+googEchoCancellationReturnLossEnhancement);
            ssrcAudioSend.put("googEchoCancellationReturnLoss",""+googEchoCancellationReturnLoss);

            // Stutters are reported only when the timestamp and duration lists have the same
            // nonzero length.
            if(audioRecordCatonTimestamp.size() == audioRecordCatonDurationMs.size() && audioRecordCatonTimestamp.size()>0 ) {
                    JSONArray reportStuts = new JSONArray();
                    Log.D("StatisticsManager", "audioRecordCaton add");
                    for (int i = 0; i < audioRecordCatonTimestamp.size(); i++) {
                        JSONObject stut =  new JSONObject();
                        try {
                            stut.put("timestamp",audioRecordCatonTimestamp.get(i));
                            stut.put("durationMs",audioRecordCatonDurationMs.get(i));
                            // conflict and fgbg are read by the same index. If either list is
                            // shorter, the exception is logged and that entry is left out.
                            stut.put("conflict",audioRecordCatonConflict.get(i));
                            stut.put("fgbg",audioRecordCatonFgbg.get(i));
                            reportStuts.add(stut);
                        } catch (Exception e) {
                            Log.E("StatisticsManager",""+e);
                        }

                    }
					ssrcAudioSend.put("stutters", reportStuts);
            }
            else if (audioRecordCatonTimestamp.size() != audioRecordCatonDurationMs.size()) {
                Log.W("StatisticsManager","audioRecordCaton size not equal");
            }
            else {
                Log.D("StatisticsManager","audioRecordCaton size="+audioRecordCatonTimestamp.size());
            }
            // All four lists are cleared even when they were not reported because their sizes
            // differed, so those entries are dropped.
            audioRecordCatonTimestamp.clear();
            audioRecordCatonDurationMs.clear();
            audioRecordCatonConflict.clear();
            audioRecordCatonFgbg.clear();

            // The most recent capture-frame time recorded outside, reported so a stalled recorder
            // shows up.
            ssrcAudioSend.put("lastAudioTimestamp",lastAudioRecordFrameMs);
			presource.put("ssrcAudioSend", ssrcAudioSend);
		} else {
			JSONObject ssrcVideoRecv = new JSONObject();
			// Receive-side video stats; null strings become 0, as on the send side.
			ssrcVideoRecv.put("googCurrentDelayMs", null == videoRecvCurrentDelayMs ? 0 : Integer.parseInt(videoRecvCurrentDelayMs));
			ssrcVideoRecv.put("googJitterBufferMs", null == videoRecvJitterBufferMs ? 0 : Integer.parseInt(videoRecvJitterBufferMs));
			ssrcVideoRecv.put("googRenderDelayMs", null == videoRecvRenderDelayMs ? 0 : Integer.parseInt(videoRecvRenderDelayMs));
			ssrcVideoRecv.put("googDecodeMs", null == videoRecvDecodeMs ? 0 : Integer.parseInt(videoRecvDecodeMs));
			ssrcVideoRecv.put("googCodecName", videoRecvCodecName);
			ssrcVideoRecv.put(VIDEO_CODEC_IMPL_NAME,videoRecvCodecImplName);
			ssrcVideoRecv.put(VIDEO_CODEC_HARDWARE_ACCELERATED_NAME,videoRecvCodecHardwareAccelerated);
			ssrcVideoRecv.put("googFrameRateDecoded", null == videoRecvFrameRateDecode ? 0 : Integer.parseInt(videoRecvFrameRateDecode));
			ssrcVideoRecv.put("googFrameRateOutput", null == videoRecvFrameRateOutput ? 0 : Integer.parseInt(videoRecvFrameRateOutput));
			ssrcVideoRecv.put("googFrameRateReceived", null == videoRecvFPS ? 0 : Integer.parseInt(videoRecvFPS));
			ssrcVideoRecv.put("googNacksSent", null == videoRecvNacksSent ? 0 : Integer.parseInt(videoRecvNacksSent));
			ssrcVideoRecv.put("googFirsSent", null == videoRecvFirsSent ? 0 : Integer.parseInt(videoRecvFirsSent));
			ssrcVideoRecv.put("googPlisSent", null == videoRecvPlisSent ? 0 : Integer.parseInt(videoRecvPlisSent));
			ssrcVideoRecv.put("resolution", videoRecvResolution);
			ssrcVideoRecv.put("bpsRecv", videoRecvBytesRate);
			ssrcVideoRecv.put("lostRate", videoRecvLostRate);
			ssrcVideoRecv.put("packetsLost", videoRecvPacketsLost);
			ssrcVideoRecv.put("googTimingFrameInfo", videoRecvTimingFrameInfo);
			ssrcVideoRecv.put("qp",videoRecvAVGQP);
            ssrcVideoRecv.put("googVideoRecvNackOptimizationEnable", receiverArqEnable);
            ssrcVideoRecv.put("googVideoNackSendReceivedSeqSum", receiverReceivedSeqSum);
            ssrcVideoRecv.put("googVideoNackSendOutOfOrderSeqSum", receiverArqOutOfOrderSum);
            ssrcVideoRecv.put("googVideoNackSendOutOfOrderNoNackSeqSum", receiverArqOutOfOrderNoNackSum);
            ssrcVideoRecv.put("googVideoNackSendOutOfOrderRecoveredSeqSum", receiverArqOutOfOrderRecoveredSum);
            ssrcVideoRecv.put("googVideoNackSendOutOfOrderRecoveredNoNackSeqSum", receiverArqOutOfOrderRecoveredNoNackSum);
            ssrcVideoRecv.put("googVideoNackSendOutOfOrderAverageDelayMs", receiverArqOutOfOrderAverageDelayMs);
            ssrcVideoRecv.put("googVideoNackSendOutOfOrderMaxDelayMs", receiverArqOutOfOrderMaxDelayMs);
            ssrcVideoRecv.put("googVideoRecvFecPacketsSum", receiverFecPacketsSum);
            ssrcVideoRecv.put("googVideoRecvFecRecoverSuccessPacketsSum", receiverFecRecoverSuccessPacketsSum);
            ssrcVideoRecv.put("googVideoRecvFecRecoverFailedPacketsSum", receiverFecRecoverFailedPacketsSum);

            // Each entry becomes {timestamp, durationMs} in HashMap order, and the map is then
            // cleared.
            if (videoStutterInfoMap.size() > 0) {
                JSONArray reportStutts = new JSONArray();
                Iterator iter = videoStutterInfoMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    JSONObject report = new JSONObject();
                    long timestamp = (long)entry.getKey();
                    long durationMs = (long)entry.getValue();
                    report.put("timestamp", timestamp);
                    report.put("durationMs", durationMs);
                    reportStutts.add(report);
                }
                videoStutterInfoMap.clear();
                ssrcVideoRecv.put("stutters", reportStutts);
            }
            // The last render time recorded from outside, sent with every receive sample.
            ssrcVideoRecv.put("lastRenderTimestamp", lastVideoRenderTimestamp);
			presource.put("ssrcVideoRecv", ssrcVideoRecv);

	    	JSONObject ssrcAudioRecv = new JSONObject();
			ssrcAudioRecv.put("googCodecName", audioRecvCodecName);
			ssrcAudioRecv.put("googCurrentDelayMs", null == audioRecvCurrentDelay ? 0 : Integer.parseInt(audioRecvCurrentDelay));
			ssrcAudioRecv.put("googJitterBufferMs", null == audioRecvJitterBufferMs ? 0 : Integer.parseInt(audioRecvJitterBufferMs));
			// The value parsed from the last receive report that carried googRtt, whether audio or
			// video.
			ssrcAudioRecv.put("googRtt", audioRecvGoogRtt);
			ssrcAudioRecv.put("bpsRecv", audioRecvBytesRate);
			ssrcAudioRecv.put("lostRate", audioRecvLostRate);
			ssrcAudioRecv.put("packetsLost", audioRecvPacketsLost);
			ssrcAudioRecv.put("totalAudioEnergy",audioRecvtotalAudioEnergy);
			ssrcAudioRecv.put("VoiceDecibel",audioRecvVoiceDecibel);
			ssrcAudioRecv.put("googSpeechExpandRate",audioRecvgoogSpeechExpandRate);
			ssrcAudioRecv.put("googPreemptiveExpandRate",audioRecvgoogPreemptiveExpandRate);
			ssrcAudioRecv.put("googAccelerateRate",audioRecvgoogAccelerateRate);
			ssrcAudioRecv.put("googExpandRate",audioRecvgoogExpandRate);
            ssrcAudioRecv.put("googPreferredJitterBufferMs",audioRecvgoogPreferredJitterBufferMs);
            ssrcAudioRecv.put("googDecodingPLC",audioRecvgoogDecodingPLC);
            ssrcAudioRecv.put("googDecodingNormal",audioRecvgoogDecodingNormal);
            ssrcAudioRecv.put("googDecodingMuted",audioRecvgoogDecodingMuted);
            ssrcAudioRecv.put("googDecodingCNG",audioRecvgoogDecodingCNG);
            ssrcAudioRecv.put("googDecodingPLCCNG",audioRecvgoogDecodingPLCCNG);
            ssrcAudioRecv.put("googSecondaryDecodedRate",googSecondaryDecodedRate);
            ssrcAudioRecv.put("googSecondaryDiscardedRate",googSecondaryDiscardedRate);
            ssrcAudioRecv.put("googInterruptionCounter",googInterruptionCounter);
            ssrcAudioRecv.put("googInterruptionDurationMs",googInterruptionDurationMs);

            // Unlike the record lists, these are cleared only when reported; lists of different
            // sizes are kept for the next sample.
            if(audioTrackCatonTimestamp.size() == audioTrackCatonDurationMs.size() && audioTrackCatonTimestamp.size()>0 ) {
                    JSONArray reportStuts = new JSONArray();
                    for (int i = 0; i < audioTrackCatonTimestamp.size(); i++) {
                        JSONObject stut =  new JSONObject();
                        stut.put("timestamp",audioTrackCatonTimestamp.get(i));
                        stut.put("durationMs",audioTrackCatonDurationMs.get(i));
                        reportStuts.add(stut);
                    }
                    audioTrackCatonTimestamp.clear();
                    audioTrackCatonDurationMs.clear();
                    ssrcAudioRecv.put("stutters", reportStuts);
            }
            else {
                // This branch also runs when both lists are empty, so it logs on every sample
                // without playout stutters.
                Log.W("StatisticsManager","audioRecordCaton size not equal");
            }
            ssrcAudioRecv.put("lastAudioTimestamp",lastAudioTrackFrameMs);
			presource.put("ssrcAudioRecv", ssrcAudioRecv);
		}

        // sdkVersion is a fixed literal; sdkV comes from ProtocolUtils at sample time.
        JSONObject base = new JSONObject();
        base.put("sdkVersion", "2.0.0");
        base.put("clientType", "android");
        base.put("sdkV", ProtocolUtils.getSdkV());
        presource.put("base", base);

        JSONObject configParams = new JSONObject();
    	// Configured values, not measured ones: for example 1280x720 at 15 fps with
    	// videoMaxBitrate 1000 and factor 2 gives bps 2000.
    	configParams.put("resolution", peerParams.videoWidth + "x" + peerParams.videoHeight);
    	configParams.put("frameRate", peerParams.videoFps);
    	configParams.put("bps", peerParams.videoMaxBitrate * peerParams.videoMaxBitrateFactor);
    	presource.put("configParams", configParams);
    	// Sample time in whole seconds, while the stutter and frame timestamps are reported as
    	// they were given.
    	presource.put("time", System.currentTimeMillis() / 1000);
        JSONObject audio = new JSONObject();
        // AudioStaticsParams is read here, without any reset by this class.
        audio.put("pointDurationMs", AudioStaticsParams.getPointDurationMs());
        audio.put("micDecibelArray", AudioStaticsParams.getMicDecibelArray());
        presource.put("audio", audio);
    	return presource;
    }

    /**
     * Sends a caller-built array in the same message shape (what 1025 with extraInfo) as the
     * periodic batches.
     */
    public void remoteLog(JSONArray report) {
        Message message = new Message();
        message.what = 1025;
        ReportInfo info = new ReportInfo();
        info.extraInfo = extraInfo;
        info.report = report.toJSONString();
        message.obj = info;
        transferHandler.sendMessage(message);
    }

    /**
     * Copies the stutter buffers and configuration into the cross-platform parameters as string
     * maps. The buffers are cleared only in exclusive mode, because otherwise getCallStatistic
     * drains them.
     */
    public void generateLogCommonParams(RTCCSSignalCircleRemoteLogSPIProviderImpl.RTCCSCircleEventCommonParams params) {
        // Requires audioTrackCatonDurationMs to be at least as long as the timestamp list, since
        // it is read at the same indexes without a guard.
        Map<String, String>[] audioTrackStutters = new Map[audioTrackCatonTimestamp.size()];
        for (int i=0; i<audioTrackStutters.length; i++) {
            Map<String, String> stutter = new HashMap<>();
            stutter.put("timestamp", String.valueOf(audioTrackCatonTimestamp.get(i)));
            stutter.put("durationMs", String.valueOf(audioTrackCatonDurationMs.get(i)));
            audioTrackStutters[i] = stutter;
        }
        params.remoteAudioStutters = audioTrackStutters;
        params.remoteAudioLastRenderTimestamp = this.lastAudioTrackFrameMs;
        if (RTCCSCircleEventStatReportAdapter.onlyUseCrossPlatformCircleEventReport()) {
            audioTrackCatonTimestamp.clear();
            audioTrackCatonDurationMs.clear();
        }

        // The array follows the timestamp list's length; the other three lists are read at the
        // same indexes.
        Map<String, String>[] audioRecordStutters = new Map[audioRecordCatonTimestamp.size()];
        for (int i=0; i<audioRecordStutters.length; i++) {
            Map<String, String> stutter = new HashMap<>();
            try {
                stutter.put("timestamp", String.valueOf(audioRecordCatonTimestamp.get(i)));
                stutter.put("durationMs",String.valueOf(audioRecordCatonDurationMs.get(i)));
                stutter.put("conflict",String.valueOf(audioRecordCatonConflict.get(i)));
                stutter.put("fgbg",String.valueOf(audioRecordCatonFgbg.get(i)));
                audioRecordStutters[i] = stutter;
            } catch (Exception e) {
                Log.E("StatisticsManager",""+e);
            }
            // Stores the map even after an exception, so a short conflict or fgbg list leaves an
            // entry holding only the keys that were put before it.
            audioRecordStutters[i] = stutter;
        }
        if (RTCCSCircleEventStatReportAdapter.onlyUseCrossPlatformCircleEventReport()) {
            audioRecordCatonTimestamp.clear();
            audioRecordCatonDurationMs.clear();
            audioRecordCatonConflict.clear();
            audioRecordCatonFgbg.clear();
        }
        params.localAudioStutters = audioRecordStutters;
        params.localAudioLastRenderTimestamp = this.lastAudioRecordFrameMs;

        // The video map becomes an array through a manual index, in HashMap iteration order.
        Map<String, String>[] videoStutters = new Map[videoStutterInfoMap.size()];
        int i=0;
        for (Map.Entry<Long, Long> entry : videoStutterInfoMap.entrySet()) {
            Map<String, String> stutter = new HashMap<>();
            stutter.put("timestamp", String.valueOf(entry.getKey()));
            stutter.put("durationMs", String.valueOf(entry.getValue()));
            videoStutters[i] = stutter;
            ++i;
        }
        if (RTCCSCircleEventStatReportAdapter.onlyUseCrossPlatformCircleEventReport()) {
            videoStutterInfoMap.clear();
        }
        params.stutters = videoStutters;
        params.lastRenderTimestamp = this.lastVideoRenderTimestamp;

        // The same values as the legacy configParams section, all as strings.
        Map<String, String> configParams = new HashMap<>();
        configParams.put("resolution", peerParams.videoWidth + "x" + peerParams.videoHeight);
        configParams.put("frameRate", String.valueOf(peerParams.videoFps));
        configParams.put("bps", String.valueOf(peerParams.videoMaxBitrate * peerParams.videoMaxBitrateFactor));
        params.configParams = configParams;
    }

    /**
     * Returns the ratio as a float. When y is 0 it returns x itself, so 5 lost packets with no new
     * packets gives 5.0, not an exception.
     */
    private float divide(long x, long y){
    	if(0 == y){
    		return (float)x;
    	}
    	return (float)x/y;
    }

    /**
     * Integer division that truncates: 7/2 gives 3. When y is 0 it returns x unchanged.
     */
    private long divideExactly(long x, long y) {
        if(0 == y) {
            return x;
        }
        return x / y;
    }
    
    /**
     * The payload of every outgoing message: the caller's extraInfo and the JSON text. Its T is
     * its own parameter, separate from the outer class's T.
     */
    static public class ReportInfo<T>{
    	public T extraInfo;
    	public String report;
    }
}
