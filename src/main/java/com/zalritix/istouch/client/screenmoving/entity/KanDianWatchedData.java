/*
 * Parses one watched-history entry from JSON into public fields, nesting a KanDianTitleData parsed
 * from the titleData value. objectid mirrors epgId at construction, and getters and setters give
 * access to every field.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class KanDianWatchedData {
    public long id;
    public long icon;
    public long uid;
    public String epgId;
    public long detailsId;
    public int score;
    public long datePoint;
    public long dateLine;
    /**
     * Stays null if titleData is absent or cannot be parsed as an object.
     */
    public KanDianTitleData titleData;
    public String type;
    public int times;
    public long watchTime;
    public String templateId;
    public String objectid;
    
    
    /**
     * Leaves every field at its Java default: 0 for numbers, null for strings and titleData.
     */
    public KanDianWatchedData() {
        
    }

    public KanDianWatchedData(JSONObject josn) {
        this.id = josn.optLong("id");
        this.icon = josn.optLong("icon");
        this.uid = josn.optLong("uid");
        this.epgId = josn.optString("epgId");
        // Copied once; setEpgId later does not change objectid, so the two can differ after
        // construction.
        objectid = epgId;
        this.detailsId = josn.optLong("detailsId");
        this.score = josn.optInt("score");
        this.datePoint = josn.optLong("datePoint");
        this.dateLine = josn.optLong("dateLine");
        this.type = josn.optString("type");
        this.times = josn.optInt("times");
        this.watchTime = josn.optLong("watchTime");
        this.templateId = josn.optString("templateId");
        // An absent titleData key gives an empty string, which the JSONObject constructor rejects,
        // so the catch leaves titleData null. A nested object value arrives here in its text form
        // and parses back.
        String str = josn.optString("titleData");
        JSONObject ts;
        try {
            ts = new JSONObject(str);
            titleData = new KanDianTitleData(ts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public String getObjectid() {
        return objectid;
    }
    
    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }


    public long getId() {
        return id;
    }


    /**
     * Takes an int although id is a long, so this setter cannot store ids beyond the int range;
     * the JSON constructor and direct field writes can.
     */
    public void setId(int id) {
        this.id = id;
    }


    public long getIcon() {
        return icon;
    }


    /**
     * Same int parameter as setId; the value widens into the long field.
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }


    public long getUid() {
        return uid;
    }


    public void setUid(long uid) {
        this.uid = uid;
    }


    public String getEpgId() {
        return epgId;
    }


    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }


    public long getDetailsId() {
        return detailsId;
    }


    /**
     * Also takes an int for the long detailsId field.
     */
    public void setDetailsId(int detailsId) {
        this.detailsId = detailsId;
    }


    public int getScore() {
        return score;
    }


    public void setScore(int score) {
        this.score = score;
    }


    public long getDatePoint() {
        return datePoint;
    }


    public void setDatePoint(long datePoint) {
        this.datePoint = datePoint;
    }


    public long getDateLine() {
        return dateLine;
    }


    public void setDateLine(long dateLine) {
        this.dateLine = dateLine;
    }


    public KanDianTitleData getTitleData() {
        return titleData;
    }


    public void setTitleData(KanDianTitleData titleData) {
        this.titleData = titleData;
    }


    public String getType() {
        return type;
    }


    public void setType(String objtype) {
        this.type = objtype;
    }


    public int getTimes() {
        return times;
    }


    public void setTimes(int times) {
        this.times = times;
    }


    public long getWatchTime() {
        return watchTime;
    }


    public void setWatchTime(long watchTime) {
        this.watchTime = watchTime;
    }


    public String getTemplateId() {
        return templateId;
    }


    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
}
