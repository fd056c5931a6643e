/*
 * Holds one playable program entry that can be subscribed to in the user's watchlist, built only
 * from a JSON object since there is no no-argument constructor. Each field is set once by that
 * constructor and can later be changed through setters. Absent string keys become empty strings,
 * and an absent startTime or endTime becomes 0.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import org.json.JSONObject;

/**
 * 我的节目单中可以订阅的可播放节目的vo
 */

public class WatchlistItem {

    /**
     * Each key is read under the same name as its field; startTime and endTime are read with
     * optLong as whole numbers and the other twelve keys with optString, so none of the string
     * fields is null after construction.
     */
    public WatchlistItem(JSONObject json){
        this.userIds = json.optString("userIds");
        this.programSeriesId = json.optString("programSeriesId");
        this.programSeriesName = json.optString("programSeriesName");
        this.categoryId = json.optString("categoryId");
        this.setNumber = json.optString("setNumber");
        this.chennelUuid = json.optString("chennelUuid");
        this.startTime = json.optLong("startTime");
        this.endTime = json.optLong("endTime");
        this.posterAddr = json.optString("posterAddr");
        this.leadingRole = json.optString("leadingRole");
        this.director = json.optString("director");
        this.reason = json.optString("reason");
        this.contentType = json.optString("contentType");
        this.friendIds = json.optString("friendIds");
    }

    /**
     * userIds and friendIds keep the JSON string as sent; nothing here splits either into separate
     * ids.
     */
    private String userIds;
    private String programSeriesId;
    private String programSeriesName;
    private String categoryId;
    private String setNumber;
    private String chennelUuid;
    /**
     * Both times are 0 when the key is absent, so a stored 0 cannot be told apart from a missing
     * value.
     */
    private long startTime;
    private long endTime;
    private String posterAddr;
    private String leadingRole;
    private String director;
    private String reason;
    private String contentType;
    private String friendIds;

    /**
     * Returns the string as read from 'friendIds', or an empty string when that key was absent.
     */
    public String getFriendIds() {
        return friendIds;
    }

    public void setFriendIds(String friendIds) {
        this.friendIds = friendIds;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public String getProgramSeriesId() {
        return programSeriesId;
    }

    public void setProgramSeriesId(String programSeriesId) {
        this.programSeriesId = programSeriesId;
    }

    public String getProgramSeriesName() {
        return programSeriesName;
    }

    public void setProgramSeriesName(String programSeriesName) {
        this.programSeriesName = programSeriesName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSetNumber() {
        return setNumber;
    }

    public void setSetNumber(String setNumber) {
        this.setNumber = setNumber;
    }

    public String getChennelUuid() {
        return chennelUuid;
    }

    public void setChennelUuid(String chennelUuid) {
        this.chennelUuid = chennelUuid;
    }

    /**
     * Returns the value exactly as read or set, with no conversion.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPosterAddr() {
        return posterAddr;
    }

    public void setPosterAddr(String posterAddr) {
        this.posterAddr = posterAddr;
    }

    public String getLeadingRole() {
        return leadingRole;
    }

    public void setLeadingRole(String leadingRole) {
        this.leadingRole = leadingRole;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Returns the 'contentType' string as read, or an empty string when the key was absent.
     */
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
