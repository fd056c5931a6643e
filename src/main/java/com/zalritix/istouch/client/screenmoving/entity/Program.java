/*
 * Describes one program inside a featured category, built from a JSON object or through setters,
 * and serializable. KandianContent builds one Program per element of its 'programes' array. The
 * JSON constructor copies the string keys, with absent ones becoming empty strings, and reads uuid
 * only when urlType is exactly 'play'.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 看点内容节目信息
 */

public class Program implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * Null unless urlType was 'play' at construction or setUuid has been called.
     */
    private String uuid;

    /**
     * Leaves all fields null for callers that fill them through setters.
     */
    public Program() {

    }

    public Program(JSONObject json) {
        this.programId = json.optString("programId");
        this.programName = json.optString("programName");
        // The explicit empty default matches what optString returns for an absent key, so both URL
        // fields are empty rather than null when missing.
        this.programUrl = json.optString("programUrl", "");
        this.programMobileUrl = json.optString("programMobileUrl", "");
        this.startTime = json.optString("startTime");
        this.endTime = json.optString("endTime");
        this.seriesNum = json.optString("seriesNum");
        this.smallimg = json.optString("smallimg");
        this.urlType = json.optString("urlType");
        // optString gives an empty string when urlType is absent, so the comparison still runs and
        // is false; it is case-sensitive, so 'Play' also leaves uuid null, while 'play' reads uuid
        // with an empty-string default.
        if (urlType.equals("play")) {
            uuid = json.optString("uuid", "");
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    private String programId;
    private String programName;

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getProgramId() {
        return this.programId;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgramName() {
        return this.programName;
    }

    private String programUrl;

    public void setProgramUrl(String programUrl) {
        this.programUrl = programUrl;
    }

    public String getProgramUrl() {
        return this.programUrl;
    }

    private String programMobileUrl;

    public String getProgramMobileUrl() {
        return programMobileUrl;
    }

    public void setProgramMobileUrl(String programMobileUrl) {
        this.programMobileUrl = programMobileUrl;
    }

    private String startTime;

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return this.startTime;
    }

    private String endTime;

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    private String urlType;

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getUrlType() {
        return this.urlType;
    }

    private String seriesNum;

    public void setSeriesNum(String seriesNum) {
        this.seriesNum = seriesNum;
    }

    public String getSeriesNum() {
        return this.seriesNum;
    }

    private String smallimg;

    public void setSmallimg(String smallimg) {
        this.smallimg = smallimg;
    }

    public String getSmallimg() {
        return this.smallimg;
    }
}
