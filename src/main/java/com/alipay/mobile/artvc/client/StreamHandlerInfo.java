/*
 * Holds the state of one stream handled by the client. This includes its peer-connection handler,
 * feed, configs, view, report data, timing values and flags. The constructor registers an entry
 * with the resource-release listener. Unsubscribe-finish listeners are collected under a lock and
 * later handed over as a single batch to an AlipayRtcClientEventListener, which empties the
 * collection. The remaining state sits in public fields that other classes read and write
 * directly.
 */
package com.alipay.mobile.artvc.client;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.report.params.PublishReportInfo;
import com.alipay.mobile.artvc.report.params.SubscribeReportInfo;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.video.ArtvcViewInner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class StreamHandlerInfo {
    private final static String TAG = "StreamHandlerInfo";

    /**
     * These are the stage values kept in the condition field, from initial through destroyed.
     */
    public static final int CON_INIT = 0;
    public static final int CON_REPLY_DONE = 1;
    public static final int CON_PC_DONE = 2;
    public static final int CON_DESTROY = 3;

    public StatisticsManager statisticsManager;
    /**
     * peerconnection handler对象
     */
    public PeerConnectionHandler handler;
    public PublishConfig publishConfig = null;
    public FeedInfo feedInfo;
    public String sessionId;
    public String streamId;

    /**
     * 是否收到了offer sdp
     */
    public boolean isOfferSdp = false;
    public boolean isConnected = false;
    public ArtvcViewInner artvcView = null;
    public boolean viewIsRendered = false;
    public PublishReportInfo publishReportInfo = null;
    public SubscribeReportInfo subscribeReportInfo = null;
    public SubscribeConfig subscribeConfig = null;
    public ResourceReleaseCompleteListener releaseCompleteListener = null;
    /**
     * This field holds one of the CON_* values, starting at CON_INIT (0).
     */
    public int condition = 0;

    /**
     * Access to this list is guarded by its own monitor in both methods that touch it.
     */
    private final ArrayList<UnsubscribeFinishListener> unsubscribeFinishListenerList = new ArrayList<>();

    public boolean isUnsubscribe = false;
    public boolean isUnpublish = false;

    public UnpublishFinishAutoListener unpublishFinishAutoListener = null;

    /**
     * The request id starts at -1 until it is assigned elsewhere.
     */
    public long subscribeRequestId = -1l;

    public long answerTime = 0L;
    public boolean fstConnected = false;
    public long subscribeStartTime = 0;
    public long publishStartTime = 0;

    /**
     * Being an AtomicBoolean, the released flag can be read and set atomically from different
     * threads.
     */
    public final AtomicBoolean isReleased = new AtomicBoolean(false);

    public StreamHandlerInfo(ResourceReleaseCompleteListener releaseCompleteListener) {
        this.releaseCompleteListener = releaseCompleteListener;
        // The listener must not be null, because the constructor calls Add on it straight away
        // with a fixed label.
        this.releaseCompleteListener.Add("pcfactory," + "new StreamHandlerInfo");
    }

    public void callAllUnsubscribeFinishListener(AlipayRtcClientEventListener listener) {
        Log.I(TAG, "callAllUnsubscribeFinishListener size=" + unsubscribeFinishListenerList.size() + " feedInfo=" + feedInfo);
        ArrayList<UnsubscribeFinishListener> finishListenerArrayList = null;
        // The list is copied and cleared under the lock, so each registered listener is handed
        // over at most once. Listeners added afterwards wait for the next call.
        synchronized (unsubscribeFinishListenerList) {
            finishListenerArrayList = new ArrayList<>(unsubscribeFinishListenerList);
            unsubscribeFinishListenerList.clear();
        }
        // The callback runs outside the lock, so other threads can keep registering listeners
        // while it runs.
        listener.onUnsubscribeWithHandlerEvent(finishListenerArrayList);
    }

    public void addUnsubscribeFinishListener(UnsubscribeFinishListener finishListener) {
        synchronized (unsubscribeFinishListenerList) {
            unsubscribeFinishListenerList.add(finishListener);
        }
    }

    @Override
    public String toString() {
        // The string leaves out condition, the release and unsubscribe flags, and the timing
        // fields.
        return "StreamHandlerInfo{" +
                "feedInfo=" + feedInfo +
                ", handler=" + handler +
                ", publishConfig=" + publishConfig +
                ", sessionId='" + sessionId + '\'' +
                ", streamId='" + streamId + '\'' +
                ", isOfferSdp=" + isOfferSdp +
                ", isConnected=" + isConnected +
                ", statisticsManager=" + statisticsManager +
                ", artvcView=" + artvcView +
                ", viewIsRendered=" + viewIsRendered +
                ", publishReportInfo=" + publishReportInfo +
                ", subscribeReportInfo=" + subscribeReportInfo +
                ", subscribeConfig=" + subscribeConfig +
                '}';
    }
}
