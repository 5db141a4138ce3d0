/*
 * Identifies one published stream by uid and feedId, with a tag, a media source and a deprecated
 * user type. It can be built from a JSON object or from values. getTag falls back to the media
 * source when no tag is set, and equals compares only uid and feedId.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.utils.ToolSet;

public class FeedInfo {
    public String uid;
    public String feedId;
    private String tag = null;
    public PublishVideoSource mediaSource;

    /**
     * userType is read only when the JSON has that key; otherwise it stays 0.
     */
    public FeedInfo(JSONObject feed) {
        uid = feed.getString("uid");
        feedId = feed.getString("feedId");
        tag = feed.getString("tag");
        mediaSource = ToolSet.StringToVideoSource(feed.getString("mediaSource"));
        if(feed.containsKey("userType"))
            userType = feed.getIntValue("userType");
    }

    public String getTag() {
        // When ToolSet.isStrEmpty reports the tag empty, the media source's string form is
        // returned instead, or "null" if mediaSource is null. The fallback is not stored.
        if(ToolSet.isStrEmpty(tag)) return mediaSource+"";
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public FeedInfo copy() {
        // Copies the raw tag rather than getTag's fallback, so an unset tag stays unset in the
        // copy.
        return new FeedInfo(uid, feedId, tag, mediaSource, userType);
    }

    public FeedInfo() {
        uid = null;
        feedId = null;
        tag = null;
        userType = 0;
    }

    public FeedInfo(String uid, String feedId, String tag, PublishVideoSource mediaSource) {
        this.uid = uid;
        this.feedId = feedId;
        this.tag = tag;
        this.mediaSource = mediaSource;
    }

    public FeedInfo(String uid, String feedId, String tag, PublishVideoSource mediaSource, int userType) {
        this(uid, feedId, tag, mediaSource);
        this.userType = userType;
    }

    /**
     * Takes a FeedInfo rather than an Object, so it overloads and does not override Object.equals.
     * List.contains and hash maps therefore still compare by identity. Two feeds match when uid
     * and feedId are each both null or equal; tag and mediaSource are ignored.
     */
    public boolean equals(FeedInfo anotherBo){
        if(anotherBo == null){
            return false;
        }
        String uid = anotherBo.uid;
        if (uid == null) {
            if (this.uid != null)
                return false;
        } else if(null == this.uid
                || !this.uid.equals(uid)) {
            return false;
        }
        String feedId = anotherBo.feedId;
        if (feedId == null) {
            if (this.feedId != null)
                return false;
        } else if(null == this.feedId
                || !this.feedId.equals(feedId)) {
            return false;
        }
        return true;
    }

    /**
     * Set from the optional JSON key or the five-argument constructor; the other constructors
     * leave it 0.
     */
    @Deprecated
    public int userType;

    @Override
    public String toString() {
        return "FeedInfo{" +
                "uid='" + uid + '\'' +
                ", feedId='" + feedId + '\'' +
                ", tag='" + tag + '\'' +
                ", mediaSource='" + mediaSource + '\'' +
                ", userType=" + userType +
                '}';
    }
}
