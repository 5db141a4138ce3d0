/*
 * Identifies a room by its id and rtoken.
 */
package com.alipay.mobile.artvc.params;

public class RoomInfo {
    public String roomId;

    public String rtoken;

    /**
     * Builds a new RoomInfo with both fields set. String is immutable, so a later change to either
     * object's fields does not reach the other.
     */
    public RoomInfo copy(){
        RoomInfo target = new RoomInfo();
        target.roomId = roomId;
        target.rtoken = rtoken;
        return target;
    }

    @Override
    public String toString() {
        return "RoomInfo{" +
                "roomId='" + roomId + '\'' +
                ", rtoken='" + rtoken + '\'' +
                '}';
    }
}
