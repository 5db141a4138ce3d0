/*
 * Mutable record for one subscribe (downstream) session report. It mirrors PublishReportInfo, but
 * it carries receive flags, feed arrival and the reversed exchange direction (offer received,
 * answer sent), and it adds a first-frame step. Numeric fields start at -44444 and strings start
 * empty, so untouched fields stand out in toString.
 */
package com.alipay.mobile.artvc.report.params;

/**
 * 下行数据上报
 */

public class SubscribeReportInfo {
    public String uid = "";
    public String roomId = "";
    public String bizName = "";
    public String subBiz = "";
    public int roomType = -44444;
    public int roomRole = -44444;
    public int roomEngine = -44444;
    public int roomResult = -44444;
    public int recvAudio = -44444;
    public int recvVideo = -44444;
    public int signalResult = -44444;
    public int peerConnectionResult = -44444;
    public String feedId = "";
    /**
     * A long absolute start value, while the step fields after it are ints.
     */
    public long beginTimeStamp = -44444;
    //相对当前的时长(ms),即逝去的时间
    public int createOrJoinResponse = -44444;
    public int recvFeed = -44444;
    public int subscribe = -44444;
    public int subscribeResponse = -44444;
    public int recvOffer = -44444;
    public int recvCandidate = -44444;
    public int sendAnswer = -44444;
    public int sendCandidate = -44444;
    //如果和candidate的数目相等，则表示都已经删除了成功
    public int sendRemoveCandidate = -44444;
    public int pcConnectComplete = -44444;
    /**
     * Only the downstream record has a first-frame step; PublishReportInfo has no such field.
     */
    public int firstFrame = -44444;
    public int pcClosed = -44444;
    public int pcClosedCode = -44444;
    // -1初始态，0关闭，1打开
    public int useBloxRender = -44444;

    /**
     * Leaves useBloxRender out, so that field never appears in this object's text.
     */
    @Override
    public String toString() {
        return "SubscribeReportInfo{" +
                "uid='" + uid + '\'' +
                ", roomId='" + roomId + '\'' +
                ", bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                ", roomType=" + roomType +
                ", roomRole=" + roomRole +
                ", roomEngine=" + roomEngine +
                ", roomResult=" + roomResult +
                ", recvAudio=" + recvAudio +
                ", recvVideo=" + recvVideo +
                ", signalResult=" + signalResult +
                ", peerConnectionResult=" + peerConnectionResult +
                ", feedId='" + feedId + '\'' +
                ", beginTimeStamp=" + beginTimeStamp +
                ", createOrJoinResponse=" + createOrJoinResponse +
                ", recvFeed=" + recvFeed +
                ", subscribe=" + subscribe +
                ", subscribeResponse=" + subscribeResponse +
                ", recvOffer=" + recvOffer +
                ", recvCandidate=" + recvCandidate +
                ", sendAnswer=" + sendAnswer +
                ", sendCandidate=" + sendCandidate +
                ", sendRemoveCandidate=" + sendRemoveCandidate +
                ", pcConnectComplete=" + pcConnectComplete +
                ", firstFrame=" + firstFrame +
                ", pcClosed=" + pcClosed +
                ", pcClosedCode=" + pcClosedCode +
                '}';
    }
}
