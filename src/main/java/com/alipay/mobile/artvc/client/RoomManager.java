/*
 * Keeps the participant list for the current room and answers lookups against it. Each
 * ParticipantInfo carries its own feed list. A FeedInfo is attached by matching its uid to a
 * participant's uid, so the participant must be added before its feeds. Searches and changes run
 * while holding the list's own monitor. Callers get a copied list rather than the live one.
 * User-type checks treat userType 0 as a normal user, and they treat ids that are not found as
 * normal as well.
 */
package com.alipay.mobile.artvc.client;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;

import java.util.ArrayList;
import java.util.List;

public class RoomManager {

    private final String TAG = "AlipayRtcRoomManager";

    /**
     * This list is also the lock object that the methods below synchronize on.
     */
    private final List<ParticipantInfo> currentRoomParticipants = new ArrayList<>();

    public RoomManager() {

    }

    /**
     * 获取当前房间的人员信息
     *
     * @return currentRoomParticipants
     */
    public List<ParticipantInfo> getCurrentRoomParticipants() {
        synchronized (currentRoomParticipants) {
            // The copy is made under the lock so callers can iterate it without holding the lock.
            // The ParticipantInfo elements are the same objects, not copies.
            List<ParticipantInfo> list = new ArrayList<>(currentRoomParticipants);
            return list;
        }
    }

    /**
     * 获取房间人数
     *
     * @return size
     */
    public int getNumOfParticipants() {
        return currentRoomParticipants.size();
    }

    /**
     * 清除信息
     */
    public void clean() {
        synchronized (currentRoomParticipants) {
            currentRoomParticipants.clear();
        }
    }

    /**
     * 判断feed是否为普通用户
     *
     * @param feedId feedinfo的id
     * @return boolean
     */
    public boolean isNormalFeed(String feedId) {
        Log.I(TAG, "isNormalFeed, " + feedId);
        // A null id gives false, while an id that no participant holds gives true at the end.
        if (null == feedId) return false;
        synchronized (currentRoomParticipants) {
            // The first participant whose feed list holds the id decides the result from its
            // userType.
            for (ParticipantInfo participantInfo : currentRoomParticipants) {
                if (null != participantInfo && participantInfo.containFeedId(feedId)) {
                    if (participantInfo.userType == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        // No participant owns the feed. For example, an unknown id "f1" yields true, while a null
        // id yields false.
        return true;
    }

    /**
     * 通过feedId获取FeedInfo
     *
     * @param feedId feedID
     * @return FeedInfo
     */
    public FeedInfo getFeedInfoFromFeedId(String feedId) {
        FeedInfo fInfo = null;
        if (feedId == null) return fInfo;
        synchronized (currentRoomParticipants) {
            for (ParticipantInfo participantInfo : currentRoomParticipants) {
                Log.D(TAG, "getFeedInfoFromFeedId parInfo=" + participantInfo);
                // The break leaves only the inner loop, so the scan goes on through later
                // participants' feed lists.
                for (FeedInfo feedInfo : participantInfo.feedList) {
                    if (feedInfo != null && feedInfo.feedId != null && feedInfo.feedId.equals(feedId)) {
                        fInfo = feedInfo;
                        break;
                    }
                }
            }
        }

        return fInfo;
    }

    /**
     * 判断用户类型，是否为普通用户
     *
     * @param uid
     * @return boolean
     */
    public boolean isNormalUser(String uid) {
        Log.I(TAG, "isNormalUser");
        // A null uid gives false. A uid with no matching participant gives true at the end, the
        // same as isNormalFeed.
        if (null == uid) return false;
        synchronized (currentRoomParticipants) {
            for (ParticipantInfo participantInfo : currentRoomParticipants) {
                if (participantInfo != null && participantInfo.uid != null && participantInfo.uid.equals(uid)) {
                    if (participantInfo.userType == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * 添加FeedInfo
     *
     * @param feedInfo feedInfo
     * @return false or true
     */
    public boolean addFeedInfo(FeedInfo feedInfo) {
        Log.I(TAG, "addFeedInfo, " + feedInfo + " currentRoomParticipants.size=" + currentRoomParticipants.size());
        // A null feed is rejected without changing anything.
        if (feedInfo == null) return false;
        synchronized (currentRoomParticipants) {
            for (ParticipantInfo participantInfo : currentRoomParticipants) {
                Log.I(TAG, "addFeedInfo participantInfo " + participantInfo);
                // The feed goes to the first participant with the same uid. The list append does
                // not check for duplicates, so adding the same feed twice stores it twice.
                if (participantInfo != null && participantInfo.uid != null && participantInfo.uid.equals(feedInfo.uid)) {
                    participantInfo.feedList.add(feedInfo);
                    Log.I(TAG, "addFeedInfo add");
                    return true;
                }
            }
        }
        // No participant matches the feed's uid, so the feed is not stored anywhere and the caller
        // gets false.
        return false;
    }

    /**
     * 移除feedInfo
     *
     * @param feedInfo
     */
    public void removeFeedInfo(FeedInfo feedInfo) {
        Log.I(TAG, "removeFeedInfo, " + feedInfo);
        if (feedInfo == null) return;
        synchronized (currentRoomParticipants) {
            for (ParticipantInfo participantInfo : currentRoomParticipants) {
                if (participantInfo != null && participantInfo.uid != null && participantInfo.uid.equals(feedInfo.uid)) {
                    // Removal is handed to ParticipantInfo with the whole FeedInfo, and only the
                    // first participant with a matching uid is touched.
                    participantInfo.removeFeedId(feedInfo);
                    return;
                }
            }
        }
    }

    /**
     * 添加参会者信息
     *
     * @param pInfo pInfo
     */
    public void addParticipantInfo(ParticipantInfo pInfo) {
        Log.I(TAG, "addParticipantInfo, " + pInfo);
        // Entries with a null uid are never stored, because this is where the list gains elements.
        if (pInfo == null || pInfo.uid == null) return;
        synchronized (currentRoomParticipants) {
            for (ParticipantInfo participantInfo : currentRoomParticipants) {
                // Removing inside the for-each is allowed only because the break follows at once.
                // Continuing to iterate afterwards would make the iterator throw
                // ConcurrentModificationException.
                if (participantInfo != null && pInfo.uid.equals(participantInfo.uid)) {
                    currentRoomParticipants.remove(participantInfo);
                    break;
                }
            }
            // The new info is always appended. A participant that was already present is therefore
            // replaced wholesale, feed list included, and moves to the end of the list.
            currentRoomParticipants.add(pInfo);
        }
    }

    /**
     * 删除参会者信息
     *
     * @param uid uid
     */
    public void removeParticipantInfo(String uid) {
        Log.I(TAG, "removeParticipantInfo, " + uid);
        if (uid == null) return;
        synchronized (currentRoomParticipants) {
            for (ParticipantInfo participant : currentRoomParticipants) {
                if (participant != null && uid.equals(participant.uid)) {
                    // Returning right after the removal keeps the for-each iterator from advancing
                    // over the changed list.
                    currentRoomParticipants.remove(participant);
                    return;
                }
            }
        }
    }

}
