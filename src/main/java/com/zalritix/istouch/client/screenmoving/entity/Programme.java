/*
 * Holds a program id, a play type and a numeric datePoint, read from JSON where absent strings
 * become empty and an absent datePoint becomes 0; the no-argument constructor leaves all three at
 * Java defaults for setter use.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import org.json.JSONObject;

/**
 * 节目剧集实体类
 */
public class Programme {
    public Programme(){

    }

    public Programme(JSONObject json){
        this.playType = json.optString("playType");
        this.datePoint = json.optLong("datePoint");
        this.programId = json.optString("programId");
    }

    /**
     * 节目id
     */
    private String programId;
    private String playType;
    public String getPlayType() {
        return playType;
    }
    public void setPlayType(String playType) {
        this.playType = playType;
    }

    private long datePoint;

    public long getDatePoint() {
        return datePoint;
    }

    public void setDatePoint(long datePoint) {
        this.datePoint = datePoint;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

}
