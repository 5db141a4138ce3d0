/*
 * Hands out small integer indices for publish, subscribe, invite and reply timeout events from
 * four static FIFO pools. Each pool is filled once at class load from its own fixed,
 * non-overlapping range. A get takes the head of a pool, or returns -1 when the pool is empty. A
 * recycle puts an index back at the tail unless it is already there. All public methods are static
 * and synchronized on the class, so the pools share one lock.
 */
package com.alipay.mobile.artvc.client;

import com.alipay.mobile.artvc.log.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 超时事件索引池
 */
public class TimeoutEventIndex {

    /**
     * These message codes (1024 to 1026) lie above every pool range, whose highest value is 921,
     * so they cannot collide with a timeout index.
     */
    public static final int MSG_REPORT_TIME_COST_INFO = 1024;

    public static final int MSG_REPORT_STATISTIC_INFO = 1025;

    public static final int MSG_TIMEOUT_ROOM = 1026;

    private static final String TAG = "TimeoutEventIndex";

    /**
     * publish 超时索引范围
     */
    public static final int TIMEOUT_PUBLISH_START = 0;
    /**
     * Each range is inclusive. For example, 0 to 153 gives 154 indices. The starts 0, 256, 512 and
     * 768 keep the four pools disjoint.
     */
    public static final int TIMEOUT_PUBLISH_END = 153;

    /**
     * subscribe超时索引范围
     */
    public static final int TIMEOUT_SUBSCRIBE_START = 256;
    public static final int TIMEOUT_SUBSCRIBE_END = 409;

    /**
     * invite 超时索引范围
     */
    public static final int TIMEOUT_INVITE_START = 512;
    public static final int TIMEOUT_INVITE_END = 665;


    /**
     * reply 超时索引范围
     */
    public static final int TIMEOUT_REPLY_START = 768;
    public static final int TIMEOUT_REPLY_END = 921;

    /**
     * The queues are filled in ascending order, so a fresh pool hands out its lowest index first.
     */
    private static final Queue<Integer> publishIndexSet = new LinkedList<>();
    private static final Queue<Integer> subscribeIndexSet = new LinkedList<>();
    private static final Queue<Integer> inviteIndexSet = new LinkedList<>();
    private static final Queue<Integer> replyIndexSet = new LinkedList<>();

    static{
        // firstly initialize
        for(int i = TIMEOUT_PUBLISH_START; i <= TIMEOUT_PUBLISH_END; ++i){
            publishIndexSet.add(i);
        }
        for(int i = TIMEOUT_SUBSCRIBE_START; i <= TIMEOUT_SUBSCRIBE_END; ++i){
            subscribeIndexSet.add(i);
        }
        for(int i = TIMEOUT_INVITE_START; i <= TIMEOUT_INVITE_END; ++i){
            inviteIndexSet.add(i);
        }
        for(int i = TIMEOUT_REPLY_START; i <= TIMEOUT_REPLY_END; ++i){
            replyIndexSet.add(i);
        }
    }

    /**
     * 获得一个publish超时事件索引
     * @return
     */
    public static synchronized int getPublishTimeoutIndex(){
        // Taking an index and recycling one share the class lock, so a pool is never polled and
        // offered at the same moment.
        return getIndex(publishIndexSet);
    }

    /**
     * 返还一个publish超时事件索引
     * @param index 超时事件索引
     */
    public static synchronized void recyclePublishTimeoutIndex(int index){
        recycleIndex(publishIndexSet, index);
    }

    /**
     * 获得一个subscribe超时事件索引
     * @return
     */
    public static synchronized int getSubscribeTimeoutIndex(){
        return getIndex(subscribeIndexSet);
    }

    /**
     * 返还一个subscribe超时事件索引
     * @param index 超时事件索引
     */
    public static synchronized void recycleSubscribeTimeoutIndex(int index){
        recycleIndex(subscribeIndexSet, index);
    }

    /**
     * 获得一个invite超时事件索引
     * @return
     */
    public static synchronized int getInviteTimeoutIndex(){
        return getIndex(inviteIndexSet);
    }

    /**
     * 返还一个invite超时事件索引
     * @param index 超时事件索引
     */
    public static synchronized void recycleInviteTimeoutIndex(int index){
        recycleIndex(inviteIndexSet, index);
    }

    /**
     * 获得一个reply超时事件索引
     * @return
     */
    public static synchronized int getReplyTimeoutIndex(){
        return getIndex(replyIndexSet);
    }

    /**
     * 返还一个reply超时事件索引
     * @param index 超时事件索引
     */
    public static synchronized void recycleReplyTimeoutIndex(int index){
        recycleIndex(replyIndexSet, index);
    }

    /**
     * 获得一个索引， -1表示无索引可用，queue是空了
     * @param indexSet
     * @return
     */
    private static synchronized int getIndex(Queue<Integer> indexSet){
        // poll takes the head. On a fresh pool this is 0 for publish and 256 for subscribe.
        Integer index = indexSet.poll();
        if(index == null){
            // The pool is empty. For example, a 155th publish request with no recycling gets -1.
            return -1;
        }

        return index;
    }

    /**
     * 回收一个索引
     * @param index
     */
    private static synchronized void recycleIndex(Queue<Integer> indexSet, int index){
        // The membership test keeps at most one copy of each index in the pool, at the cost of a
        // linear scan of up to 154 entries.
        if(indexSet.contains(index)){
            // 已经存在
            return;
        }
        // A recycled index goes to the tail, so it is reused only after every index still waiting
        // ahead of it.
        if(!indexSet.offer(index)){
            // 添加到队列失败
            Log.E(TAG, "recycleIndex failed, indexSet = " + indexSet + ", index = " + index);
        }
    }
}
