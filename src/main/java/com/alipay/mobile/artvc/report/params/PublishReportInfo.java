/*
 * Mutable record for one publish (upstream) session report. It holds identity strings, room
 * settings, media settings and step timings for signalling and peer connection setup. Every
 * numeric field starts at -44444, so a field never assigned prints as -44444 in toString rather
 * than as an ordinary 0, and every string starts empty.
 */
package com.alipay.mobile.artvc.report.params;

/**
 * 上报消息
 */

public class PublishReportInfo {
    public String uid = "";
    public String roomId = "";
    public String bizName = "";
    public String subBiz = "";
    public int roomType = -44444;
    public int roomRole = -44444;
    public int roomEngine = -44444;
    public int roomResult = -44444;
    public int videoEnable = -44444;
    public int audioEnable = -44444;
    // 格式: W*H 例: 480*640
    public String resolution = "";
    public int fps = -44444;
    public int bitrate = -44444;
    public int signalResult = -44444;
    public int peerConnectionResult = -44444;
    public String feedId = "";
    /**
     * A long absolute start value, while the step fields after it are ints.
     */
    public long beginTimeStamp = -44444;
    // Timestamp(ms)的相对值, 对应timeBeginTimeStamp
    public int createOrJoinResponse = -44444;
    public int publish = -44444;
    public int publishResponse = -44444;
    /**
     * sendOffer is an int step value, while sendOfferTime further down is a separate long that
     * toString does not print.
     */
    public int sendOffer = -44444;
    // from localCandidate
    public int sendCandidate = -44444;
    // 如果等于0，则表示上报时，sendCandidate=sendRemoveCandidate
    public int sendRemoveCandidate = -44444;
    public int recvAnswer = -44444;
    public int recvCandidate = -44444;
    public int pcConnectComplete = -44444;
    public int pcClosed = -44444;
    public int pcClosedCode = -44444;
    // -1初始态，0关闭，1打开
    public int useBloxRender = -44444;
    // 音频采集重试次数
    public int audioRecordRetryTimes = -44444;
    /// internal data
    public long sendOfferTime = -44444;

    /**
     * Prints audioRecordRetryTimes under the key audioRecordTimes and leaves sendOfferTime out, so
     * anyone reading this text must match on that key.
     */
    @Override
    public String toString() {
        return "PublishReportInfo{" +
            "uid='" + uid + '\'' +
            ", roomId='" + roomId + '\'' +
            ", bizName='" + bizName + '\'' +
            ", subBiz='" + subBiz + '\'' +
            ", roomType=" + roomType +
            ", roomRole=" + roomRole +
            ", roomEngine=" + roomEngine +
            ", roomResult=" + roomResult +
            ", videoEnable=" + videoEnable +
            ", audioEnable=" + audioEnable +
            ", resolution='" + resolution + '\'' +
            ", fps=" + fps +
            ", bitrate=" + bitrate +
            ", signalResult=" + signalResult +
            ", peerConnectionResult=" + peerConnectionResult +
            ", feedId='" + feedId + '\'' +
            ", beginTimeStamp=" + beginTimeStamp +
            ", createOrJoinResponse=" + createOrJoinResponse +
            ", publish=" + publish +
            ", publishResponse=" + publishResponse +
            ", sendOffer=" + sendOffer +
            ", sendCandidate=" + sendCandidate +
            ", sendRemoveCandidate=" + sendRemoveCandidate +
            ", recvAnswer=" + recvAnswer +
            ", recvCandidate=" + recvCandidate +
            ", pcConnectComplete=" + pcConnectComplete +
            ", pcClosed=" + pcClosed +
            ", pcClosedCode=" + pcClosedCode +
            ", useBloxRender=" + useBloxRender +
            ", audioRecordTimes=" + audioRecordRetryTimes +
            '}';
    }
}
