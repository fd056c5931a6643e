/*
 * Parses one title entry of a watched record. Scalar fields come straight from JSON, and the
 * programes value is reparsed into a list of Programme objects. KanDianWatchedData builds an
 * instance from its own titleData value, and the getters and setters then expose the fields
 * unchanged.
 */
package com.zalritix.istouch.client.screenmoving.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KanDianTitleData {
    private String catgName;
    private List<Programme> programess;
    private int times;
    private String catgId;
    private String startTime;
    private String clickRate;
    private String img;
    private String smallLogo;
    private long assortId;
    private String isShowSmallLogo;
    /**
     * Kept as a string here, unlike the numeric lastProgramId in CollectionData and WatchedData.
     */
    private String lastProgramId;
    private long startWatchTime;
    private long endWatchTime;
    
    /**
     * Leaves programess null, unlike the JSON constructor, which creates a list even for bad
     * input.
     */
    public KanDianTitleData() {
        
    }
    

    public KanDianTitleData(JSONObject json) {
        this.catgName = json.optString("catgName");
        this.times = json.optInt("times");
        this.catgId = json.optString("catgId");
        this.startTime = json.optString("startTime");
        this.clickRate = json.optString("clickRate");
        this.img = json.optString("img");
        this.smallLogo = json.optString("smallLogo");
        this.assortId = json.optLong("assortId");
        // isShowSmallLogo is kept as the raw string and is not converted to a boolean.
        this.isShowSmallLogo = json.optString("isShowSmallLogo");
        this.lastProgramId = json.optString("lastProgramId");
        // The two watch times are read with optLong and become 0 when absent; nothing checks that
        // the end follows the start.
        this.startWatchTime = json.optLong("startWatchTime");
        this.endWatchTime = json.optLong("endWatchTime");
        programess = new ArrayList<Programme>();
        // optString returns a non-string value in its text form, so programes parses whether the
        // server sends an array or a string holding one. An absent key gives an empty string,
        // which the JSONArray constructor rejects with a JSONException.
        String str = json.optString("programes");
        JSONArray array = null;
        try {
            array = new JSONArray(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // a missing or malformed "programes" leaves the list empty
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object reaches the Programme constructor as null.
                Programme programme = new Programme(array.optJSONObject(i));
                programess.add(programme);
            }
        }
    }

    public long getStartWatchTime() {
        return startWatchTime;
    }

    public void setStartWatchTime(long startWatchTime) {
        this.startWatchTime = startWatchTime;
    }
    
    public long getEndWatchTime() {
        return endWatchTime;
    }
    
    public void setEndWatchTime(long endWatchTime) {
        this.endWatchTime = endWatchTime;
    }

    public String getCatgName() {
        return catgName;
    }

    public void setCatgName(String catgName) {
        this.catgName = catgName;
    }

    /**
     * Returns the live list, so edits through it change this object.
     */
    public List<Programme> getProgramess() {
        return programess;
    }

    public void setProgramess(List<Programme> programess) {
        this.programess = programess;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getCatgId() {
        return catgId;
    }

    public void setCatgId(String catgId) {
        this.catgId = catgId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getClickRate() {
        return clickRate;
    }

    public void setClickRate(String clickRate) {
        this.clickRate = clickRate;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSmallLogo() {
        return smallLogo;
    }

    public void setSmallLogo(String smallLogo) {
        this.smallLogo = smallLogo;
    }

    public long getAssortId() {
        return assortId;
    }

    public void setAssortId(long assortId) {
        this.assortId = assortId;
    }

    public String getIsShowSmallLogo() {
        return isShowSmallLogo;
    }

    public void setIsShowSmallLogo(String isShowSmallLogo) {
        this.isShowSmallLogo = isShowSmallLogo;
    }

    public String getLastProgramId() {
        return lastProgramId;
    }

    public void setLastProgramId(String lastProgramId) {
        this.lastProgramId = lastProgramId;
    }

}
