/*
 * Holds one record of what a friend is watching, read from JSON into nine private fields and
 * exposed through setter and getter pairs. It implements Serializable, and every field is a
 * primitive or a String, so instances serialize without extra code.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class FriendsIsWatchIng implements Serializable{
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private long uid;
    private String deviceType;
    private long programId;
    private String programName;
    private int type;
    private int second;
    private long programSeriesId;
    private String channelUuid;
    private String catg;
    
    
    /**
     * Absent keys give 0 for numbers and empty strings for text. programId is read as a long.
     */
    public FriendsIsWatchIng(JSONObject josn) {
        // uid and programSeriesId are also read with optLong, so values beyond the int range are
        // kept; type and second use optInt.
        this.uid = josn.optLong("uid");
        this.deviceType = josn.optString("deviceType");
        this.programId = josn.optLong("programId");
        this.programName = josn.optString("programName");
        this.type = josn.optInt("type");
        this.second = josn.optInt("second");
        this.programSeriesId = josn.optLong("programSeriesId");
        this.channelUuid = josn.optString("channelUuid");
        this.catg = josn.optString("catg");
    }
    /**
     * Setters store values without checks; nothing ties the fields to one another after
     * construction.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }
    public long getUid() {
        return uid;
    }
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    public String getDeviceType() {
        return deviceType;
    }
    public void setProgramId(long programId) {
        this.programId = programId;
    }
    public long getProgramId() {
        return programId;
    }
    public void setProgramName(String programName) {
        this.programName = programName;
    }
    public String getProgramName() {
        return programName;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }
    public void setSecond(int second) {
        this.second = second;
    }
    public int getSecond() {
        return second;
    }
    public void setProgramSeriesId(long programSeriesId) {
        this.programSeriesId = programSeriesId;
    }
    public long getProgramSeriesId() {
        return programSeriesId;
    }
    public void setChannelUuid(String channelUuid) {
        this.channelUuid = channelUuid;
    }
    public String getChannelUuid() {
        return channelUuid;
    }
    public void setCatg(String catg) {
        this.catg = catg;
    }
    public String getCatg() {
        return catg;
    }
}
