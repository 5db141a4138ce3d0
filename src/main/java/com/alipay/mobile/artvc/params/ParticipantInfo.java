/*
 * Describes one room participant by uid, with two lists of FeedInfo: feedList and subscribeIdList.
 * copy, toString and the lookup and remove methods lock mutexObject, and so does add through
 * InnerArrayList. An add on another thread therefore waits while those methods iterate. Other List
 * methods called directly on the public lists do not take the lock.
 */
package com.alipay.mobile.artvc.params;

import java.util.ArrayList;
import java.util.List;

public class ParticipantInfo {
    /**
     * Non-static, so add can lock the enclosing object's mutexObject. Only add is overridden.
     */
    private class InnerArrayList<E> extends ArrayList<E> {
        @Override
        public boolean add(E object) {
            synchronized (mutexObject) {
                return super.add(object);
            }
        }
    }
    public String uid;
    /**
     * Declared before mutexObject, which is fine because the lists read it only when add runs,
     * after construction has finished.
     */
    public final List<FeedInfo> feedList = new InnerArrayList<>();
    public final List<FeedInfo> subscribeIdList = new InnerArrayList<>();
    private final Object mutexObject = new Object();

    public final static int userType_normal  = 0;
    public final static int userType_rtcvod  = 101;


    /**
     * Shallow copy: the new lists hold the same FeedInfo objects, so a change to a feed's tag is
     * seen through both participants.
     */
    public ParticipantInfo copy(){
        ParticipantInfo info = new ParticipantInfo();
        info.uid = this.uid;
        info.userType = this.userType;
        synchronized (mutexObject) {
            info.feedList.addAll(this.feedList);
            info.subscribeIdList.addAll(this.subscribeIdList);
        }

        return info;
    }

    @Override
    public String toString() {
        // Joins each list into comma-separated text. An empty list leaves its part null, printed
        // as feedList=null. Every feed entry repeats the participant's userType.
        String feedInfos = null;
        boolean first = true;
        String subscribeIdInfo = null;
        boolean firstSub = true;
        synchronized (mutexObject) {
            for(FeedInfo feedInfo : feedList){
                if( first ){
                    first = false;
                    feedInfos = "feedInfo = " + feedInfo.feedId + ", tag = " +
                            feedInfo.getTag() + ", mediaSource="  + feedInfo.mediaSource + ", type = " + userType;
                }else{
                    feedInfos += ", feedInfo = " + feedInfo.feedId + ", tag = " +
                            feedInfo.getTag() + ", mediaSource="  + feedInfo.mediaSource +  ", type = " + userType;
                }
            }

            for(FeedInfo subscribeId : subscribeIdList){
                if( firstSub ){
                    firstSub = false;
                    subscribeIdInfo = subscribeId.feedId;
                }else{
                    subscribeIdInfo += ", " + subscribeId.feedId;
                }

            }
        }
        return "ParticipantInfo{" +
                "uid='" + uid + '\'' +
                ", feedList=" + feedInfos +
                ", subscribeIdList=" + subscribeIdInfo +
                '}';
    }

    @Deprecated
    public int userType = 0;

    /**
     * Returns false for a null feedId or when no feed matches. Null entries in feedList are
     * skipped.
     */
    public boolean containFeedId(String feedId){
        boolean ret = false;
        if(null != feedId){
            synchronized (mutexObject) {
                for(FeedInfo feedInfo : feedList){
                    if(null != feedInfo && feedId.equals(feedInfo.feedId)){
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Removes only the first feed with the same feedId. Breaking right after remove means the
     * for-each never advances over the changed list, which would throw
     * ConcurrentModificationException.
     */
    public void removeFeedId(FeedInfo desFeed){
        if(desFeed == null || desFeed.feedId == null)
            return;
        synchronized (mutexObject) {
            for(FeedInfo feedInfo : feedList){
                // Each entry passed before the match must have a non-null feedId, since equals is
                // called on it.
                if(feedInfo.feedId.equals(desFeed.feedId)){
                    feedList.remove(feedInfo);
                    break;
                }
            }
        }
    }

    /**
     * Same matching and early break as removeFeedId, applied to subscribeIdList.
     */
    public void removeSubscribeId(FeedInfo desFeed){
        if(desFeed == null || desFeed.feedId == null)
            return;
        synchronized (mutexObject) {
            for(FeedInfo subscribeId : subscribeIdList){
                if(subscribeId.feedId.equals(desFeed.feedId)){
                    subscribeIdList.remove(subscribeId);
                    break;
                }
            }
        }
    }
}
