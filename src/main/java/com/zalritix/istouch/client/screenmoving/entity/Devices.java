/*
 * Holds one device record. A JSON constructor copies six string keys, and a no-arg constructor
 * with setters lets other code fill it field by field, as ConnectedInfo does when reading a device
 * array.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import org.json.JSONObject;

public class Devices {
    private String tvAnonymousUid;
    private String intranetIp;
    private String jId;
    private String jidAddr;
    private String tvName;
    private String state;

    /**
     * All fields stay null until set.
     */
    public Devices() {
    }
    
    /**
     * Absent keys give empty strings, so the fields read here are not null. The id comes from the
     * tvAnonymousUid key, whereas ConnectedInfo's array path reads userId instead.
     */
    public Devices(JSONObject json) {
        tvAnonymousUid = json.optString("tvAnonymousUid");
        intranetIp = json.optString("intranetIp");
        jId = json.optString("jId");
        jidAddr = json.optString("jidAddr");
        tvName = json.optString("tvName");
        state = json.optString("state");
    }

    
    public String getTvAnonymousUid() {
        return tvAnonymousUid;
    }

    
    public void setTvAnonymousUid(String tvAnonymousUid) {
        this.tvAnonymousUid = tvAnonymousUid;
    }

    
    public String getIntranetIp() {
        return intranetIp;
    }

    
    public void setIntranetIp(String intranetIp) {
        this.intranetIp = intranetIp;
    }

    
    public String getjId() {
        return jId;
    }

    
    public void setjId(String jId) {
        this.jId = jId;
    }

    
    public String getJidAddr() {
        return jidAddr;
    }

    
    public void setJidAddr(String jidAddr) {
        this.jidAddr = jidAddr;
    }

    
    public String getTvName() {
        return tvName;
    }

    
    public void setTvName(String tvName) {
        this.tvName = tvName;
    }

    
    public String getState() {
        return state;
    }

    
    public void setState(String state) {
        this.state = state;
    }

}
