/*
 * Runs the timeout and reporting side of an RTC client. Invite, reply, publish, subscribe and
 * room-entry timers are posted as delayed messages on taskHandler. Each message uses an index from
 * TimeoutEventIndex as its code, and the index is kept in a map for its kind so the message can be
 * cancelled and the index recycled later. When a message fires, onTimeout works out the kind from
 * the index range, then releases resources, notifies the event listener and fills in report
 * results. Each timer map is locked on itself, and the file also hosts a screen-capture result
 * fragment and relays peer-connection events to signaling.
 */
package com.alipay.mobile.artvc.client;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.report.params.PublishReportInfo;
import com.alipay.mobile.artvc.report.params.SubscribeReportInfo;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfo;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.PermissionFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.elsavia.IceCandidate;
import org.elsavia.SessionDescription;

/**
 * The timer maps below hold TimeoutEventIndex indices that are also the Message.what codes posted
 * to taskHandler. Every entry must be removed when its message is cancelled or handled, or its
 * index stays taken.
 */
public class AlipayRtcClient {
    /**
     * Set while a screen-capture result is awaited. The result callback removes the fragment from
     * the activity again.
     */
    private PermissionFragment fragment = null;
    private ReportManager reportManager = null;
    /**
     * Room-level report data. onTimeout reports the room only when both this and reportManager are
     * non-null.
     */
    private RoomReportInfo roomReportInfo = null;
    private AlipayRtcClientEventListener eventListener = null;
    private HandlerWrapper handler;
    /**
     * Receives every delayed timeout message. clearAllTimeoutActions drops everything posted on
     * it.
     */
    private HandlerWrapper taskHandler;
    // subscribe stream handler info
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<>();

    /**
     * Shared with the StatisticInfo of every PeerConnectionEvents instance.
     */
    private CpuMonitor cpuMonitor;
    // publish timeout timers
    private final Map<StreamHandlerInfo, Integer> publishTimer = new HashMap<>();
    // subscribe timeout timers
    private final HashMap<String, Integer> subscribeTimer = new HashMap<String, Integer>();
    /**
     * Keyed by the params object, so a lookup by inviteTaskId must scan all entries.
     * InviteTimeoutParams does not override equals, so keys compare by identity.
     */
    private final Map<InviteTimeoutParams, Integer> inviteTimer = new HashMap<>();

    /**
     * Maps a reply task id to its timeout index. The same id is the message payload, so onTimeout
     * can find the entry again.
     */
    private final Map<String, Integer> replyTimer = new HashMap<>();

    /**
     * Fields are package-private, so only code in this package can fill them.
     */
    public static class RoomParameters {
        String roomId;
        String uid;
        String bizName;
        String subBiz;
        String token;
    }

    /**
     * Describes one pending invite. inviteTimerHasResponse sets hasResponse, and hasResponse
     * decides which listener callback onTimeout sends when the invite times out.
     */
    private class InviteTimeoutParams {
        public String roomId;
        public String inviteTaskId;
        public String invitee;
        public boolean audioEnable;
        public boolean videoEnable;
        public boolean hasResponse = false;
    }

    /**
     * Posts a message whose what is a fresh invite index and whose obj is the invite task id, then
     * records the index against params so removeInviteTimeoutMsg can cancel it by task id.
     */
    private void sendInviteTimeoutMsg(int timeout, final InviteTimeoutParams params) {
        Log.I("Timeout", "sendInviteTimeoutMsg, " + timeout);
        Message message = new Message();
        Integer timeoutIndex = TimeoutEventIndex.getInviteTimeoutIndex();
        message.what = timeoutIndex.intValue();
        message.obj = params.inviteTaskId;
        // timeout is in seconds. For example, 15 becomes a delay of 15000 ms.
        taskHandler.sendMessageDelayed(message, timeout * 1000);

        synchronized (inviteTimer) {
            inviteTimer.put(params, timeoutIndex);
        }
    }

    /**
     * Finds the first entry whose task id matches and removes it. It then recycles that entry's
     * index and drops any pending message with that what code. A null id or no match does nothing.
     */
    private void removeInviteTimeoutMsg(String inviteTaskId) {
        Log.I("Timeout", "removeInviteTimeoutMsg, " + inviteTaskId);
        int timeoutIndex = -1;
        if (inviteTaskId != null) {
            synchronized (inviteTimer) {
                Iterator<Map.Entry<InviteTimeoutParams, Integer>> it = inviteTimer.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<InviteTimeoutParams, Integer> map = it.next();
                    InviteTimeoutParams key = map.getKey();
                    if (key.inviteTaskId != null && key.inviteTaskId.equals(inviteTaskId)) {
                        timeoutIndex = map.getValue().intValue();
                        // The loop breaks right after this removal, so the iterator is never
                        // advanced after the map changes.
                        inviteTimer.remove(key);
                        break;
                    }
                }
            }
            // -1 means no entry matched, so there is no index to recycle and no message to cancel.
            if (timeoutIndex != -1) {
                TimeoutEventIndex.recycleInviteTimeoutIndex(timeoutIndex);
                taskHandler.removeMessages(timeoutIndex);
            }
        }
    }

    /**
     * Follows the invite pattern, but the map is keyed directly by the task id string, which is
     * also the message payload.
     */
    private void sendReplyTimeoutMsg(int timeout, final String taskId) {
        Log.I("Timeout", "sendReplyTimeoutMsg, " + timeout);
        Message message = new Message();
        Integer timeoutIndex = TimeoutEventIndex.getReplyTimeoutIndex();
        message.what = timeoutIndex.intValue();
        message.obj = taskId;
        taskHandler.sendMessageDelayed(message, timeout * 1000);

        synchronized (replyTimer) {
            replyTimer.put(taskId, timeoutIndex);
        }
    }

    /**
     * Cancels the message before recycling the index. Unlike the invite version, a miss is logged
     * as an error.
     */
    private void removeReplyTimeoutMsg(String inviteTaskId) {
        Log.I("Timeout", "removeReplyTimeoutMsg");
        int timeoutIndex = -1;

        synchronized (replyTimer) {
            Iterator<Map.Entry<String, Integer>> it = replyTimer.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> map = it.next();
                String key = map.getKey();
                if (key.equals(inviteTaskId)) {
                    timeoutIndex = map.getValue().intValue();
                    replyTimer.remove(key);
                    break;
                }
            }
        }

        if (timeoutIndex != -1) {
            taskHandler.removeMessages(timeoutIndex);
            TimeoutEventIndex.recycleReplyTimeoutIndex(timeoutIndex);
        } else {
            Log.E("AlipayRtcClient", "removeReplyTimeoutMsg failed");
        }
    }

    /**
     * Recycles every recorded index of all four kinds and empties their maps. The room timer is
     * cleared first through removeRoomTimeoutMsg.
     */
    private void clearAllTimeoutActions() {
        Log.I("Timeout", "clearAllTimeoutActions");
        removeRoomTimeoutMsg();

        synchronized (publishTimer) {
            for (Map.Entry<StreamHandlerInfo, Integer> entry : publishTimer.entrySet()) {
                TimeoutEventIndex.recyclePublishTimeoutIndex(entry.getValue());
            }
            publishTimer.clear();
        }
        synchronized (subscribeTimer) {
            for (Map.Entry<String, Integer> entry : subscribeTimer.entrySet()) {
                TimeoutEventIndex.recycleSubscribeTimeoutIndex(entry.getValue());
            }
            subscribeTimer.clear();
        }
        synchronized (inviteTimer) {
            for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                TimeoutEventIndex.recycleInviteTimeoutIndex(entry.getValue());
            }
            inviteTimer.clear();
        }
        synchronized (replyTimer) {
            for (Map.Entry<String, Integer> entry : replyTimer.entrySet()) {
                TimeoutEventIndex.recycleReplyTimeoutIndex(entry.getValue());
            }
            replyTimer.clear();
        }
        // Passing null removes every callback and message on the handler. This also covers
        // messages whose index is in no map, so no timeout fires after this call.
        taskHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Dispatches on the message code. 1026 is the room-entry timeout. The ranges 0–153, 256–409,
     * 512–665 and 768–921 are the publish, subscribe, invite and reply timeouts. Any other code is
     * ignored.
     */
    private void onTimeout(int msgIndex, Object info) {
        Log.I("AlipayRtcClient", "onTimeout, code = " + msgIndex + ", object = " + info);
        if (msgIndex == 1026) {
            // Leaves the room first, then notifies the listener. Finally it reports the room with
            // result -108 through a publish report built from the room values.
            leaveRoomInner();
            notifyError(-108, "Enter Room Timeout!");
            // report data
            if (null != roomReportInfo && null != reportManager) {
                roomReportInfo.roomResult = -108;
                // copy the room values into the report
                PublishReportInfo reportInfo = new PublishReportInfo();
                reportInfo = roomReportInfo.setValuesToPublishReportInfo(reportInfo);
                reportManager.reportData(0, reportInfo);
            }
        } else if (msgIndex >= 0 && msgIndex <= 153) {
            // Publish Timeout
            StreamHandlerInfo streamHandlerInfo = (StreamHandlerInfo) info;

            // A publish message carries its StreamHandlerInfo as obj. Without that object or its
            // publishConfig there is nothing to release or describe, and the map entry is left as
            // it is.
            if (streamHandlerInfo == null || streamHandlerInfo.publishConfig == null) {
                return;
            }
            releasePublishSource(streamHandlerInfo);

            Bundle bundle = new Bundle();
            // The video and audio sources go to the listener as enum ordinals, so it can tell
            // which publish failed.
            bundle.putInt("videoSource", streamHandlerInfo.publishConfig.videoSource.ordinal());
            bundle.putInt("audioSource", streamHandlerInfo.publishConfig.audioSource.ordinal());
            notifyError(-108, "Publish Timeout", bundle);
            // report
            if (null != streamHandlerInfo.publishReportInfo && null != reportManager) {
                // A signalResult of zero or below charges the timeout to signaling. A positive
                // value charges it to the peer connection instead. For example, signalResult 1
                // leads to peerConnectionResult = -108.
                if (streamHandlerInfo.publishReportInfo.signalResult <= 0) {
                    streamHandlerInfo.publishReportInfo.signalResult = -108;
                } else {
                    streamHandlerInfo.publishReportInfo.peerConnectionResult = -108;
                }
                reportManager.reportData(0, streamHandlerInfo.publishReportInfo);
            }
            // The map entry and index are freed only after the release, the notification and the
            // report.
            removePublishTimeoutMsg(streamHandlerInfo);
        } else if (msgIndex >= 256 && msgIndex <= 409) {
            // subscribe timeout
            StreamHandlerInfo streamHandlerInfo = (StreamHandlerInfo) info;
            Log.I("AlipayRtcClient", "subscribe timeout info=" + streamHandlerInfo);

            // The handler is released and dropped from the subscriber list before the listener is
            // notified.
            if (streamHandlerInfo != null) {
                // release resources
                releaseResource(streamHandlerInfo);
                removeSubscribeHandlerInfo(streamHandlerInfo);
                // notify
                Bundle bundle = new Bundle();
                bundle.putString("feedId", streamHandlerInfo.feedInfo.feedId);
                notifyError(-108, "Subscribe Timeout", bundle);
                // report
                if (null != streamHandlerInfo.subscribeReportInfo && null != reportManager) {
                    if (streamHandlerInfo.subscribeReportInfo.signalResult <= 0) {
                        streamHandlerInfo.subscribeReportInfo.signalResult = -108;
                    } else {
                        streamHandlerInfo.subscribeReportInfo.peerConnectionResult = -108;
                    }
                    reportManager.reportData(1,
                            streamHandlerInfo.subscribeReportInfo);
                }
            }
            // Needs feedInfo because the subscribe timer map is keyed by feed id. Without it, the
            // timer entry is not removed and no subscribe event is sent.
            if (streamHandlerInfo != null && streamHandlerInfo.feedInfo != null) {
                removeSubscribeTimeoutMsg(streamHandlerInfo.feedInfo.feedId);
                // subscribe event
                if (null != eventListener) {
                    eventListener.onSubscribeEvent(streamHandlerInfo.feedInfo, SubscribeEventCode.SUBSCRIBE_FAIL, "timeout", null);
                }
                // If an unsubscribe had already been requested on this stream, it is also finished
                // as a successful unsubscribe, and every waiting unsubscribe-finish listener is
                // called.
                if (streamHandlerInfo.isUnsubscribe) {
                    if(null != eventListener) {
                        eventListener.onUnsubscribeEvent(streamHandlerInfo.feedInfo, SubscribeEventCode.UNSUBSCRIBE_SUCCESS, "");
                    }
                    streamHandlerInfo.callAllUnsubscribeFinishListener(eventListener);
                }
            }
        } else if (msgIndex >= 512 && msgIndex <= 665) {
            Log.I("Timeout", "invite timeout, " + info);
            // Invite and reply messages carry the task id string as obj. Any other payload is
            // ignored, and no map entry is removed.
            if (info instanceof String) {
                String invitaTaskId = (String)info;
                // Only an invite that is still recorded in inviteTimer produces a callback.
                if (isInviteTaskIdValid(invitaTaskId)) {
                    Log.I("Timeout", "invite timeout, inviteTaskId = " + invitaTaskId);
                    ReplyOfInviteInfo replyInfo = new ReplyOfInviteInfo();
                    boolean hasResponse = false;
                    synchronized (inviteTimer) {
                        for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                            if (entry.getKey().inviteTaskId != null && entry.getKey().inviteTaskId.equals(invitaTaskId)) {
                                replyInfo.roomId = entry.getKey().roomId;
                                replyInfo.inviteeUid = entry.getKey().invitee;
                                // Reply value 4 and response code 5 are the values this method
                                // sends for an invite timeout.
                                replyInfo.reply = 4;
                                replyInfo.inviteId = invitaTaskId;
                                hasResponse = entry.getKey().hasResponse;
                                break;
                            }
                        }
                    }
                    if (null != eventListener) {
                        // If the invitee had already responded, the timeout is delivered as a
                        // reply notification built from the stored params. Otherwise the invite
                        // itself is reported as failed.
                        if (hasResponse) {
                            eventListener.onReplyOfInviteNotiry(replyInfo);
                        } else {
                            eventListener.onInviteResponse(invitaTaskId, 5, "invite failed with timeout!");
                        }
                    }
                }
                // Called whether or not the id was valid. With no matching entry it does nothing.
                removeInviteTimeoutMsg(invitaTaskId);
            }
        } else if (msgIndex >= 768 && msgIndex <= 921) {
            Log.I("Timeout", "reply timeout");
            if (info instanceof String) {
                String replyId = (String)info;
                if (null != eventListener) {
                    // Reply timeouts notify without any validity check, as long as a listener is
                    // set.
                    eventListener.onReplyResponse(replyId, 5, "reply timeout");
                }

                removeReplyTimeoutMsg(replyId);
            }
        }
    }

    /**
     * Returns false while any pending invite targets the same invitee, for example a second invite
     * to the same uid before the first timer is cleared. It returns true otherwise, including for
     * a null invitee.
     */
    private boolean isInviteValid(String invitee) {
        boolean res = true;
        synchronized (inviteTimer) {
            for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getKey().invitee != null && entry.getKey().invitee.equals(invitee)) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns true only when no reply timer is recorded under this id.
     */
    private boolean isReplyValid(String replyId) {
        boolean res = true;
        synchronized (replyTimer) {
            for (Map.Entry<String, Integer> entry : replyTimer.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getKey().equals(replyId)) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Has the opposite sense to isInviteValid. It returns true only while a timer for this task id
     * is still recorded.
     */
    private boolean isInviteTaskIdValid(String invitaTaskId) {
        boolean res = false;
        synchronized (inviteTimer) {
            for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getKey().inviteTaskId != null && entry.getKey().inviteTaskId.equals(invitaTaskId)) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Marks the pending invite as answered but leaves its timer running. When that timer fires,
     * onTimeout sends onReplyOfInviteNotiry instead of onInviteResponse. No match does nothing.
     */
    private void inviteTimerHasResponse(String inviteTaskId) {
        synchronized (inviteTimer) {
            for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getKey().inviteTaskId != null && entry.getKey().inviteTaskId.equals(inviteTaskId)) {
                    entry.getKey().hasResponse = true;
                    break;
                }
            }
        }
    }

    /**
     * Resets subscribeRequestId to -1 and removes the handler while holding the list's lock. The
     * removal matches by the equals method of StreamHandlerInfo.
     */
    private void removeSubscribeHandlerInfo(StreamHandlerInfo handlerInfo) {
        synchronized (subscriberStreamHandlerInfos) {
            Log.I("AlipayRtcClient", "removeSubscribeHandlerInfo " + handlerInfo);
            handlerInfo.subscribeRequestId = -1L;
            subscriberStreamHandlerInfos.remove(handlerInfo);
        }
    }

    /**
     * Adds a headless fragment to the current activity, and the fragment's activity result reaches
     * this client as request code 1027. If the context is not an Activity, nothing happens. Any
     * throwable is reported to the listener as error -1012.
     */
    private void activeScreenCapturePermissionFragment() {
        try {
            final Context context = ContextUtility.getContext();
            if(context instanceof Activity) {
                fragment = PermissionFragment.newInstance();
                fragment.setResultCallback(new PermissionFragment.IResult() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        AlipayRtcClient.this.onActivityResult(1027, resultCode, data);
                        FragmentManager fragmentManager = ((Activity)context).getFragmentManager();
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity has saved its state. executePendingTransactions then applies
                        // the removal at once.
                        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                    }
                    @Override
                    public void onRequestPermissionsResult(int requestCode,
                                                           String[] permissions, int[] grantResults) {
                    }
                });

                FragmentManager fragmentManager = ((Activity)context).getFragmentManager();
                // Executed immediately, so the fragment is attached before this method returns.
                fragmentManager.beginTransaction().add(fragment, "TAG_PERMISSION").commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        } catch (Throwable tr) {
            Log.E("AlipayRtcClient", "activeScreenCapturePermissionFragment failed, " + tr.getMessage());
            if (null != eventListener) {
                eventListener.onError(-1012, "Can not get Screen Capture Permission!", null);
            }
        }
    }

    /**
     * Collects room data that is copied into every publish or subscribe report sent for the room.
     */
    private class RoomReportInfo {
        // biz name
        public String bizName;
        // sub biz
        public String subBiz;
        // uid
        public String uid;
        // room type
        public int roomType;
        // room role
        public int roomRole;
        // room engine
        public int roomEngine;
        // room result
        public int roomResult;
        // room create result
        public int createOrJoinResponse;
        // begin timestamp
        public long beginTimestamp;
        // room id
        public String roomId;
        // received feeds and it's timestamp
        public Map<String, Integer> recvFeedsTimestamp = new HashMap<String, Integer>();
        public int lastEventCode = 0;
        /**
         * Copies the room values into the given publish report.
         */
        public PublishReportInfo setValuesToPublishReportInfo(PublishReportInfo publishReportInfo) {
            publishReportInfo.uid = uid;
            publishReportInfo.roomId = roomId;
            publishReportInfo.bizName = bizName;
            publishReportInfo.subBiz = subBiz;
            publishReportInfo.roomType = roomType;
            publishReportInfo.roomRole = roomRole;
            publishReportInfo.roomEngine = roomEngine;
            publishReportInfo.roomResult = roomResult;
            publishReportInfo.beginTimeStamp = beginTimestamp;
            publishReportInfo.createOrJoinResponse = createOrJoinResponse;
            // Returns the same object it was given, now filled in.
            return publishReportInfo;
        }
        /**
         * Copies the room values, and the feed's receive timestamp if known, into the given subscribe report.
         */
        public SubscribeReportInfo setValuesToSubscribeReportInfo(SubscribeReportInfo subscribeReportInfo) {
            subscribeReportInfo.uid = uid;
            subscribeReportInfo.roomId = roomId;
            subscribeReportInfo.bizName = bizName;
            subscribeReportInfo.subBiz = subBiz;
            subscribeReportInfo.roomType = roomType;
            subscribeReportInfo.roomRole = roomRole;
            subscribeReportInfo.roomEngine = roomEngine;
            subscribeReportInfo.roomResult = roomResult;
            subscribeReportInfo.beginTimeStamp = beginTimestamp;
            subscribeReportInfo.createOrJoinResponse = createOrJoinResponse;

            // recvFeed is set only when the report already names a feed and that feed has a
            // recorded value. Otherwise recvFeed keeps its previous value.
            if (null != subscribeReportInfo.feedId) {
                Integer value = recvFeedsTimestamp.get(subscribeReportInfo.feedId);
                if (null != value) {
                    subscribeReportInfo.recvFeed = value;
                }
            }
            return subscribeReportInfo;
        }
    }

    /**
     * One instance serves one stream handler. It relays that handler's local SDP and ICE
     * candidates to signaling.
     */
    private class PeerConnectionEvents implements PeerConnectionClient.PeerConnectionEvents {
        private boolean isFirstConnect = true;
        private StreamHandlerInfo info;
        private StatisticInfo statisticInfo;
        private int vHeight = 0;
        private int vWidth = 0;
        private long disconnectStartTime = 0;
        private RealTimeStatisticReport report = new RealTimeStatisticReport();


        public PeerConnectionEvents(StreamHandlerInfo info) {
            this.info = info;
            // Each connection gets its own StatisticInfo, built on the client's shared cpuMonitor.
            statisticInfo = new StatisticInfo(cpuMonitor);
        }

        @Override
        public void onLocalDescription(final SessionDescription sdp) {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onLocalDescription sdp=" + sdp + handlerInfoStr());
            // Sets the video max bitrate before the SDP is sent. isOfferSdp decides whether the
            // SDP goes out as an offer or an answer.
            info.handler.setVideoMaxBitrate();
            sendOfferAnswerSdp(sdp, info.isOfferSdp, info);
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceCandidate candidate=" + candidate + handlerInfoStr());
            // Each local candidate is forwarded as soon as it arrives, tied to this handler.
            sendLocalIceCandidate(candidate, info);
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceCandidatesRemoved" + handlerInfoStr());
            // Candidate removals are forwarded in the same way, so the remote side can drop those
            // candidates.
            sendLocalIceCandidateRemovals(candidates, info);
        }

        @Override
        public void onIceConnected() {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceConnected" + handlerInfoStr());
            Log.I("stats|iceConnected", "");
        }

        @Override
        public void onIceDisconnected() {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceDisconnected" + handlerInfoStr());
        }
    }
}
